/*
 * Drives the timed-photo feature under Robolectric and checks real rendered video. Each test
 * either walks home, the video list, trim and AddPhotoActivity with AppDriver, or opens
 * AddPhotoActivity directly through open. Photos are added through addPhoto, which answers the
 * gallery pick and then presses Done on the crop screen. Output is checked by reading pixels with
 * an external ffmpeg process (pixel) and comparing them with assertNear, either against the
 * photo's colour or against the same spot in the source video. MultiPhotoMerger is also run on its
 * own through merge, which fills Constant's shared window and png lists before starting it and
 * waits for a Recorder to hear back.
 */
package dev.andro.video.photo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.RectF
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.innovattic.rangeseekbar.RangeSeekBar
import com.yalantis.ucrop.UCropActivity
import dev.andro.video.photo.FFmpegClass.MultiPhotoMerger
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.classes.SelectedPhotos
import dev.andro.video.photo.utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/** Timed photos on a trimmed video (AddPhotoActivity, MultiPhotoMerger). */
@RunWith(RobolectricTestRunner::class)
class AddPhotoTest {

    /**
     * The full user route on a 4 s clip: the first photo gets the first half by default, its
     * window is dragged to the second half, and the render is sampled at one time inside that
     * window and one outside it.
     */
    @Test
    fun addOnePhotoMoveItsWindowAndRender() {
        // makeVideo puts the clip where the video list looks for videos, so the list's first row
        // is this clip.
        AppDriver.makeVideo("clip.mp4", 4)
        val home = AppDriver.startApp()
        home.findViewById<View>(R.id.rel_add_images).performClick()
        val list = AppDriver.follow(home, VideoListActivity::class.java)
        val grid = list.findViewById<RecyclerView>(R.id.rv_video_list)
        // The grid fills from another thread, so waitFor keeps running the main looper until a row
        // exists.
        AppDriver.waitFor { grid.childCount > 0 }
        AppDriver.screenshot(list.window.decorView, "addphoto_list")
        // tapRow sends real touches because the row listener reacts to touches, not to
        // performClick.
        AppDriver.tapRow(grid, 0)
        val trim = AppDriver.follow(list, VideoTrimActivity::class.java)
        AppDriver.idle(1)
        AppDriver.screenshot(trim.window.decorView, "addphoto_trim")
        trim.findViewById<View>(R.id.btn_trim).performClick()
        // Trimming runs in the background, and the trim screen finishing is the sign that it has
        // started the next screen.
        AppDriver.waitFor { trim.isFinishing }
        val add = AppDriver.follow(trim, AddPhotoActivity::class.java)
        AppDriver.idle(1)

        addPhoto(add, add.addImages, Color.RED)
        assertEquals(1, add.stickerView.stickers.size)
        val photo = add.selectedImages.single()
        // On this 4 s clip a first photo covers 0 to half the duration, which the row below shows
        // as 00:00 and 00:02.
        assertEquals(0, photo.start_time)
        assertEquals(add.duration / 2, photo.end_time)
        val row = add.rv_photolist.getChildAt(0)
        assertEquals(listOf("00:00", "00:02"), AppDriver.visibleTexts(row))
        AppDriver.screenshot(add.window.decorView, "addphoto_one")

        // Drag the end thumb to the right end, then the start thumb to the middle: 2 s .. 4 s.
        val bar = row.findViewById<RangeSeekBar>(R.id.timeLineBar)
        // The press at 0.6 of the width lands nearer the end thumb, which sits at the middle, than
        // the start thumb at 0; the second press at 0 then picks up the start thumb.
        drag(bar, bar.width * 0.6f, bar.width.toFloat())
        drag(bar, 0f, bar.width / 2f)
        assertEquals(add.duration / 2, add.selectedImages.single().start_time)
        assertEquals(add.duration, add.selectedImages.single().end_time)
        assertEquals(listOf("00:02", "00:04"), AppDriver.visibleTexts(row))

        // The spot must be read now, while the sticker view is still laid out, because the
        // activity finishes after Done.
        val at = spot(add, 0)
        add.img_done.performClick()
        // The process dialog stays up while the render runs, for up to 120 s.
        AppDriver.waitFor(120) { !add.processDialog!!.isShowing }
        assertTrue(add.isFinishing)
        val viewer = AppDriver.follow(add, VideoViewActivity::class.java)
        AppDriver.idle(1)
        AppDriver.screenshot(viewer.window.decorView, "addphoto_viewer")
        // The viewer gets the rendered file's path in the "videourl" extra.
        val out = File(viewer.intent.getStringExtra("videourl")!!)
        val src = File(add.video_input)
        assertNear(Color.RED, pixel(out, 3.0, at))              // inside 2..4 s: the photo
        assertNear(pixel(src, 1.0, at), pixel(out, 1.0, at))    // outside: the video itself
    }

    /**
     * Two photos split the clip in halves; during playback each sticker's alpha follows its own
     * window, and the render shows each photo only in its half.
     */
    @Test
    fun twoPhotosShowOnlyInTheirWindowsWhilePlayingAndInTheRender() {
        val video = AppDriver.makeVideo("two.mp4", 4)
        val add = open(video)
        addPhoto(add, add.addImages, Color.RED)
        addPhoto(add, add.img_add, Color.BLUE)
        val d = add.duration
        // The second photo takes the remaining half, so the flattened start and end pairs read 0,
        // d/2, d/2, d.
        assertEquals(listOf(0, d / 2, d / 2, d),
            add.selectedImages.flatMap { listOf(it.start_time, it.end_time) })

        // Stickers are in the order they were added: red first, blue second.
        val (red, blue) = add.stickerView.stickers
        val (r, b) = listOf(spot(add, 0), spot(add, 1))
        add.btnplayVideo.performClick()
        AppDriver.idle(1)                     // about 1 s in: only the first photo
        // An alpha of 255 means the sticker is shown and 0 means it is hidden.
        assertEquals(listOf(255, 0), listOf(red.getAlpha(), blue.getAlpha()))
        AppDriver.idle(2)                     // about 3 s in: only the second
        assertEquals(listOf(0, 255), listOf(red.getAlpha(), blue.getAlpha()))
        add.btnplayVideo.performClick()       // paused: both shown for editing
        assertEquals(listOf(255, 255), listOf(red.getAlpha(), blue.getAlpha()))

        add.img_done.performClick()
        AppDriver.waitFor(120) { !add.processDialog!!.isShowing }
        assertTrue(add.isFinishing)
        val out = File(AppDriver.follow(add, VideoViewActivity::class.java).intent.getStringExtra("videourl")!!)
        // Each photo's spot is checked in both halves: its own colour inside its window, and the
        // source video's pixel outside it.
        assertNear(Color.RED, pixel(out, 1.0, r))
        assertNear(pixel(video, 1.0, b), pixel(out, 1.0, b))
        assertNear(Color.BLUE, pixel(out, 3.0, b))
        assertNear(pixel(video, 3.0, r), pixel(out, 3.0, r))
    }

    /**
     * Runs MultiPhotoMerger without the UI: a missing input, one photo, two chained photos, and a
     * window past the first minute.
     */
    @Test
    fun multiPhotoMergerArgumentsAndMissingInput() {
        val video = AppDriver.makeVideo("merge.mp4", 4)
        val dir = File(Constant.outputPath).apply { mkdirs() }
        // The centre of the 320x240 test frame; the pngs are full-frame, so the centre shows the
        // photo wherever it is placed.
        val mid = Point(160, 120)

        val missing = Recorder()
        merge(File(dir, "none.mp4"), missing)
        // A missing input is reported through onFailure with this message, and the empty success
        // and progress show that ffmpeg was never reached.
        assertEquals("File not exists", missing.failure?.message)
        assertTrue(missing.success == null && missing.lines.isEmpty())

        // One photo, 1..2 s: the chain starts at [0] (a [v0] start fails in ffmpeg).
        val g = png(File(dir, "g.png"), Color.GREEN)
        val (one, log1) = merge(video, listOf(1000 to 2000), listOf(g))
        // ffmpeg's report shows the png read as input #1 and fed to overlay, the video re-encoded
        // with libx264, and the audio stream copied.
        for (line in listOf("Input #1, png_pipe, from '$g'", "Stream #1:0 (png) -> overlay",
                "-> Stream #0:0 (libx264)", "subme=0" /* ultrafast */, "Stream #0:1 -> #0:1 (copy)"))
            assertTrue(line, log1.contains(line))
        // Only one photo is listed, so the report shows no second image input.
        assertTrue(!log1.contains("Input #2"))
        // Before, inside and after the 1..2 s window.
        assertNear(pixel(video, 0.5, mid), pixel(one, 0.5, mid))
        assertNear(Color.GREEN, pixel(one, 1.5, mid))
        assertNear(pixel(video, 3.0, mid), pixel(one, 3.0, mid))

        // Two photos, 0..1 s and 2..3 s: [0][1]...[v1];[v1][2]...
        val b = png(File(dir, "b.png"), Color.BLUE)
        // The red png becomes input #1 and the blue png input #2, in list order.
        val (two, log2) = merge(video, listOf(0 to 1000, 2000 to 3000), listOf(png(File(dir, "r.png"), Color.RED), b))
        assertTrue(log2, log2.contains("Input #2, png_pipe, from '$b'") && log2.contains("Stream #2:0 (png) -> overlay"))
        assertNear(Color.RED, pixel(two, 0.5, mid))
        assertNear(pixel(video, 1.5, mid), pixel(two, 1.5, mid))
        assertNear(Color.BLUE, pixel(two, 2.5, mid))
        assertNear(pixel(video, 3.5, mid), pixel(two, 3.5, mid))

        // Past the first minute: 61..62 s, not 1..2 s.
        val long = AppDriver.makeVideo("long.mp4", 63)
        // Destructuring keeps only the output file and drops the report.
        val (late) = merge(long, listOf(61000 to 62000), listOf(g))
        assertNear(Color.GREEN, pixel(late, 61.5, mid))
        // Comparing 1.5 s against the source fails if the window was placed at 1..2 s.
        assertNear(pixel(long, 1.5, mid), pixel(late, 1.5, mid))
    }

    /**
     * An unreadable clip leads to the leave warning, and deleting every photo hides the list until
     * a new photo is added.
     */
    @Test
    fun unreadableVideoAsksToLeaveAndDeletedPhotosComeBack() {
        // A text file named .mp4 is enough for the video to fail to load.
        open(File(RuntimeEnvironment.getApplication().cacheDir, "broken.mp4").apply { writeText("no video") })
        assertEquals("Your photos and their timing will be lost.", AppDriver.text(ShadowDialog.getLatestDialog().window!!.decorView, R.id.dialog_txt_message))

        // Every photo deleted hides the list; the next photo added shows it again.
        val add = open(AppDriver.makeVideo("del.mp4", 4))
        addPhoto(add, add.addImages, Color.RED)
        // Removing the only sticker also removes its entry in selectedImages.
        add.stickerView.remove(add.stickerView.stickers.single())
        assertTrue(add.selectedImages.isEmpty() && !add.rv_photolist.isShown)
        addPhoto(add, add.img_add, Color.BLUE)
        assertTrue(add.rv_photolist.isShown)

        // A 320x240 video in a wider space is narrowed, not stretched: 360 * 320 / 240.
        add.video_loader.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.AT_MOST))
        // With at most 640x360, the height is the tighter bound: 640 * 240 / 320 = 480 is over
        // 360, so the height stays 360 and the width becomes 480.
        assertEquals(480 to 360, add.video_loader.measuredWidth to add.video_loader.measuredHeight)
    }

    /**
     * Skips home, the list and trim by passing the clip path the way trim does; setup runs the
     * lifecycle up to resume.
     */
    private fun open(video: File): AddPhotoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddPhotoActivity::class.java)
            .putExtra(Constant.EXTRA_TRIM_VIDEO_PATH, video.path)
        return Robolectric.buildActivity(AddPhotoActivity::class.java, intent).setup().get().also { AppDriver.idle(1) }
    }

    /**
     * Keeps the last success or failure and every progress line; onNotAvailable also counts as a
     * failure, and the progress lines are ffmpeg's report.
     */
    private class Recorder : FFMpegCallback {
        var success: File? = null
        var failure: Exception? = null
        val lines = ArrayList<String>()
        override fun onSuccess(convertedFile: File, type: String) { success = convertedFile }
        override fun onFailure(error: Exception) { failure = error }
        override fun onNotAvailable(error: Exception) { failure = error }
        override fun onProgress(progress: String) { lines.add(progress) }
        override fun onFinish() {}
    }

    /**
     * The nanoTime file name keeps each run from overwriting an earlier output; merger() starts
     * the work, and the result comes back through the callback.
     */
    private fun merge(video: File, callback: Recorder) =
        MultiPhotoMerger.with(RuntimeEnvironment.getApplication()).setFile(video)
            .setOutputPath(Constant.outputPath).setOutputFileName("m${System.nanoTime()}.mp4")
            .setCallback(callback).merger()

    /** Runs the merger on photos with the given windows (ms); gives the output and ffmpeg's report. */
    private fun merge(video: File, windows: List<Pair<Int, Int>>, pngs: List<String>): Pair<File, String> {
        // The merger reads its windows and image paths from Constant's shared lists, so both are
        // set before it starts; window i pairs with png i.
        Constant.photostickerlist = ArrayList(windows.map { (s, e) -> SelectedPhotos().apply { start_time = s; end_time = e } })
        Constant.stickerPngPaths = ArrayList(pngs)
        val r = Recorder()
        merge(video, r)
        // Polls until either callback has been called.
        AppDriver.waitFor { r.success != null || r.failure != null }
        val log = r.lines.joinToString("\n")
        // On failure the assertion message carries the whole ffmpeg report.
        return (r.success ?: throw AssertionError(log)) to log
    }

    /** Picks a drawn photo in the gallery, then presses Done on the crop screen it leads to. */
    private fun addPhoto(add: AddPhotoActivity, button: View, color: Int) {
        // The colour goes into the file name so each colour gets its own file, e.g. Color.RED
        // gives photo-65536.png.
        val image = png(File(RuntimeEnvironment.getApplication().cacheDir, "photo$color.png"), color)
        button.performClick()
        // The button starts ACTION_PICK for a result, and the shadow records it.
        val pick = shadowOf(add).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // The picked file comes back as the result intent's data.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(image))))
        // The pick result leads to the crop screen, which is built here from the intent the
        // activity started.
        val cropIntent = shadowOf(add).nextStartedActivityForResult.intent
        val crop = Robolectric.buildActivity(UCropActivity::class.java, cropIntent).setup().get()
        AppDriver.screenshot(crop.window.decorView, "addphoto_crop")
        findDone(crop.window.decorView)!!.performClick()
        // The crop screen's own result code and intent are handed back to the activity as the crop
        // result.
        shadowOf(add).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        AppDriver.idle(1)
    }

    /**
     * Depth-first search for the first Button whose text is Done.
     */
    private fun findDone(v: View): View? = when {
        v is Button && v.text == "Done" -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findDone(v.getChildAt(it)) }
        else -> null
    }

    /**
     * A solid 320x240 png, the same size as the test videos.
     */
    private fun png(file: File, color: Int): String {
        val bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /**
     * Down at from, then a move to to, then an up there, all at half the view height; repeating
     * the last point gives a move before the up.
     */
    private fun drag(view: View, from: Float, to: Float) =
        AppDriver.trace(view, listOf(from to view.height / 2f, to to view.height / 2f, to to view.height / 2f))

    /** Where sticker [i] shows in the 320x240 render: the centre of its part inside the sticker view. */
    private fun spot(add: AddPhotoActivity, i: Int): Point {
        val v = add.stickerView
        val s = add.stickerView.stickers[i]
        val r = RectF(0f, 0f, s.width.toFloat(), s.height.toFloat()).also { s.matrix.mapRect(it) }
        check(r.intersect(0f, 0f, v.width.toFloat(), v.height.toFloat()))
        return Point((r.centerX() * 320 / v.width).toInt(), (r.centerY() * 240 / v.height).toInt())
    }

    /** The colour at [at] in the frame at [seconds], read by ffmpeg. */
    private fun pixel(video: File, seconds: Double, at: Point): Int {
        // The 2x2 block is kept inside the frame and moved to even coordinates, e.g. x 161 becomes
        // 160.
        val crop = "crop=2:2:${at.x.coerceIn(0, 318) and -2}:${at.y.coerceIn(0, 238) and -2}"
        // -ss before -i seeks to that time, and one frame of rgb24 goes to stdout.
        val p = ProcessBuilder("ffmpeg", "-loglevel", "error", "-ss", "$seconds", "-i", video.path,
            "-frames:v", "1", "-vf", crop, "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start()
        val b = p.inputStream.readBytes()
        // A 2x2 block in rgb24 is 12 bytes; anything else fails with ffmpeg's error text.
        check(p.waitFor() == 0 && b.size == 12) { p.errorStream.bufferedReader().readText() }
        // The block's top-left pixel, with each byte masked to 0..255.
        return Color.rgb(b[0].toInt() and 255, b[1].toInt() and 255, b[2].toInt() and 255)
    }

    /**
     * Each channel must be within 48; the message prints both colours as six hex digits without
     * alpha.
     */
    private fun assertNear(expected: Int, actual: Int) = assertTrue(
        "expected %06X, got %06X".format(expected and 0xFFFFFF, actual and 0xFFFFFF),
        listOf<(Int) -> Int>(Color::red, Color::green, Color::blue).all { Math.abs(it(expected) - it(actual)) < 48 })
}
