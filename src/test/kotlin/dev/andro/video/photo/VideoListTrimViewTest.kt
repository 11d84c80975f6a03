/*
 * Runs the video list, the trim screen, My work and the viewer from Home, using real clips made on
 * disk by AppDriver.makeVideo and measured with ffprobe. The helpers turn taps and thumb drags
 * into AppDriver.trace points, open screens from Home tiles and wait for their scans, and move
 * clips into the app's output folder as a render would. ffmpeg and ffprobe are run as processes,
 * so both must be on the PATH. Outputs are checked by their shown texts, their durations and the
 * intents the screens start.
 */
package dev.andro.video.photo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.andro.video.photo.AppDriver.follow
import dev.andro.video.photo.AppDriver.idle
import dev.andro.video.photo.AppDriver.makeVideo
import dev.andro.video.photo.AppDriver.screenshot
import dev.andro.video.photo.AppDriver.tapRow
import dev.andro.video.photo.AppDriver.text
import dev.andro.video.photo.AppDriver.trace
import dev.andro.video.photo.AppDriver.waitFor
import dev.andro.video.photo.FFmpegClass.VideoTrimmer
import dev.andro.video.photo.TrimVideo.RangeSeekBarView
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The video list, trim, the viewer and My work, run from the start. */
@RunWith(RobolectricTestRunner::class)
class VideoListTrimViewTest {


    /** A finger down at x, moved to toX, then up along the view's middle: a tap when toX == x. */
    private fun touch(v: View, x: Float, toX: Float = x) = trace(v, listOf(x to v.height / 2f, toX to v.height / 2f, toX to v.height / 2f))

    /** Drags a range bar thumb (0 left, 1 right) by its grip from where it starts (0 or 100 %) to a percent of the bar. */
    private fun dragThumb(bar: RangeSeekBarView, index: Int, percent: Float) {
        // thumbWidth is taken as the margin at each end of the bar.
        val tw = bar.thumbWidth.toFloat()
        // Maps a percent to an x on the range between the end margins, then shifts half a thumb to
        // the grip's side. For example, with a bar 1000 wide and thumbs 20 wide, 25 % for the left
        // thumb is 20 + 960 * 0.25 - 10 = 250.
        fun x(p: Float) = tw + (bar.width - 2 * tw) * p / 100 + (if (index == 0) -tw / 2 else tw / 2)
        // The left thumb starts at 0 %, the right at 100 %, so the drag begins on that thumb's
        // grip.
        touch(bar, x(if (index == 0) 0f else 100f), x(percent))
    }

    /** The intent the activity started last, checked to open the given screen. */
    private fun startedFrom(from: android.app.Activity, cls: Class<*>): Intent {
        // nextStartedActivity takes the intent off the queue, so each started intent can be read
        // only once.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    /** Home tile -> the list it opens (video list in edit or photo mode, or My work), its scan done. */
    private fun <T : android.app.Activity> open(home: HomeActivity, tile: Int, cls: Class<T>): T {
        home.findViewById<View>(tile).performClick()
        val screen = follow(home, cls)
        // Expects the screen to have shown its scan dialog; waits until that dialog is gone.
        waitFor { !ShadowDialog.getLatestDialog().isShowing } // the scan's progress dialog
        idle(1)
        return screen
    }

    private fun openList(home: HomeActivity, tile: Int) = open(home, tile, VideoListActivity::class.java)

    private fun openMyWork(home: HomeActivity) = open(home, R.id.rel_my_work, MyWorkActivity::class.java)

    /** List row -> trim screen, with the video prepared. */
    private fun openTrim(list: VideoListActivity, row: Int): VideoTrimActivity {
        // The row opens trim, and idle(1) lets the video prepare.
        tapRow(list.rv_video_list, row)
        val trim = follow(list, VideoTrimActivity::class.java)
        idle(1)
        return trim
    }

    /** A finished video in the app folder, as a render leaves it. */
    private fun madeVideo(name: String, seconds: Int): File {
        // The output folder is created first so the rename has somewhere to go.
        val out = File(Constant.outputPath, name).apply { parentFile!!.mkdirs() }
        // check fails the test if the move does not happen.
        check(makeVideo(name, seconds).renameTo(out))
        return out
    }

    /**
     * ffprobe prints the duration in seconds as a bare number, parsed to a Double.
     */
    private fun durationOf(path: String) = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
        "-of", "csv=p=0", path).start().inputStream.bufferedReader().readText().trim().toDouble()

    /** The view sits at the bottom of its screen (where the hidden ad area would be). */
    private fun atBottom(v: View) = v.height > 0 && v.bottom == (v.parent as View).height

    /**
     * Counts distinct colours on a grid of every 4th pixel; more than 5 tells a real video frame
     * apart from a blank or one-colour image.
     */
    private fun colours(b: Bitmap) = (0 until b.width step 4).flatMap { x ->
        (0 until b.height step 4).map { y -> b.getPixel(x, y) } }.toSet().size

    @Test
    fun videoListShowsTheDevicesVideosAndOpensTrim() {
        val home = AppDriver.startApp()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With no videos on the device, the Edit tile's list shows only the title and the empty
        // text.
        var list = openList(home, R.id.rel_edit_video)
        assertEquals(listOf("Select a video", "No videos found on this device"), AppDriver.visibleTexts(list.window.decorView))

        val first = makeVideo("first.mp4", 2)
        first.setLastModified(first.lastModified() - 60_000) // the list runs oldest first
        val second = makeVideo("second.mp4", 3)
        // Reopened after the clips exist, so a new scan finds both.
        list = openList(home, R.id.rel_add_images)
        assertFalse(list.txt_empty_text.isShown)
        assertEquals(3, (list.rv_video_list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, list.rv_video_list.adapter!!.itemCount)
        // findViewByPosition needs the rows laid out, which the idle in open gives.
        val rows = (0..1).map { list.rv_video_list.layoutManager!!.findViewByPosition(it)!! }
        assertEquals(listOf("first.mp4", "second.mp4"), rows.map { text(it, R.id.tv_videoName) })
        val thumb = rows[1].findViewById<android.widget.ImageView>(R.id.img_thumbnail)
        // Thumbnails are decoded in the background, so the test waits until one shows real frame
        // content.
        waitFor { (thumb.drawable as? BitmapDrawable)?.bitmap?.let { colours(it) > 5 } == true }
        screenshot(list.window.decorView, "video_list")

        tapRow(list.rv_video_list, 1)
        // The tapped row passes its file path to trim.
        assertEquals(second.path, startedFrom(list, VideoTrimActivity::class.java).getStringExtra(Constant.EXTRA_VIDEO_PATH))
    }

    @Test
    fun trimKeepsTheChosenRangeAndOpensTheNextScreen() {
        val clip = makeVideo("clip.mp4", 4)
        val home = AppDriver.startApp()
        val trim = openTrim(openList(home, R.id.rel_add_images), 0)
        val root = trim.window.decorView
        // The range starts at the whole 4 s clip.
        assertEquals("00:00 sec - 00:04 sec", text(root, R.id.trimTimeRangeTextView))
        // The size is shown in kB of 1000 bytes, within 1 kB of the file's length.
        val kB = text(root, R.id.videoFileSizeTextView).removeSuffix(" kB").toDouble()
        assertEquals(clip.length() / 1000.0, kB, 1.0)
        waitFor { colours(screenshot(trim.timelineview, "trim_timeline")) > 5 }

        // Drag the left thumb to 25 % and the right one to 75 %: 1000 .. 3000 ms of the 4 s clip.
        dragThumb(trim.rangeSeekBarView, 0, 25f)
        dragThumb(trim.rangeSeekBarView, 1, 75f)
        // 25 % and 75 % of 4000 ms give 1000 and 3000 ms.
        assertEquals("00:01 sec - 00:03 sec", text(root, R.id.trimTimeRangeTextView))
        screenshot(root, "trim")
        assertTrue(atBottom(trim.findViewById(R.id.trim_controls))) // under the video, not hidden by it

        // A tap on the video plays from the range start and stops at its end.
        val video = trim.videoView
        // A tap on the video is a down and up at its centre.
        touch(video, video.width / 2f)
        idle(1)
        assertTrue(video.isPlaying)
        assertEquals("00:01 sec", text(root, R.id.playbackTimeTextView))
        // After 3 more seconds playback has passed the range end at 3000 ms and stopped there.
        idle(3)
        assertFalse(video.isPlaying)
        assertTrue(video.currentPosition in 3000..3100)

        // The trimmed file goes to AddPhotoActivity in photo mode and lasts the 2 s between the
        // thumbs.
        trim.Trim.performClick()
        waitFor { trim.isFinishing }
        val out = startedFrom(trim, AddPhotoActivity::class.java).getStringExtra(Constant.EXTRA_TRIM_VIDEO_PATH)!!
        assertEquals(2.0, durationOf(out), 0.08) // within two frames

        // Edit mode (the Edit video tile): the whole clip goes to the editor.
        val trim2 = openTrim(openList(home, R.id.rel_edit_video), 0)
        trim2.Trim.performClick()
        waitFor { trim2.isFinishing }
        val whole = startedFrom(trim2, VideoEditorActivity::class.java).getStringExtra(Constant.EXTRA_TRIM_VIDEO_PATH)!!
        assertEquals(4.0, durationOf(whole), 0.08)
    }

    @Test
    fun myWorkListsTheAppFolderAndOpensTheViewer() {
        // A clip outside the app folder is not listed in My work.
        makeVideo("elsewhere.mp4", 2)
        val made = madeVideo("made.mp4", 3)
        val work = openMyWork(AppDriver.startApp())
        // The size is shown in Kb of 1024 bytes, to two decimals.
        assertEquals(listOf("made.mp4", "Duration - 00:03", "Size - %.2f Kb".format(made.length() / 1024f)),
            AppDriver.visibleTexts(work.rv_video_list))
        screenshot(work.window.decorView, "my_work")
        tapRow(work.rv_video_list, 0)
        val viewer = follow(work, VideoViewActivity::class.java)
        // The viewer receives the row's path and shows its file name.
        assertEquals(made.path, viewer.videoPath)
        assertEquals("made.mp4", viewer.tvVideoName.text.toString())
    }

    @Test
    fun viewerPlaysSharesDeletesAndGoesHome() {
        val made = madeVideo("made.mp4", 3)
        val home = AppDriver.startApp()
        var work = openMyWork(home)
        tapRow(work.rv_video_list, 0)
        var viewer = follow(work, VideoViewActivity::class.java)
        idle(1)
        assertEquals("made.mp4", viewer.tvVideoName.text.toString())
        // The end label shows the clip's length, and opened from My work the folder button reads
        // Home.
        assertEquals("00:03", viewer.tvEndVideo.text.toString())
        assertEquals("Home", viewer.txt_folder.text.toString())
        screenshot(viewer.window.decorView, "viewer")
        assertTrue(atBottom(viewer.findViewById(R.id.video_view_actions)))

        val video = viewer.findViewById<VideoView>(R.id.vvScreen)
        // The play button toggles playback, and after 1 s the start label shows 00:01.
        viewer.btnPlayVideo.performClick()
        idle(1)
        assertTrue(video.isPlaying)
        assertEquals("00:01", viewer.tvStartVideo.text.toString())
        viewer.btnPlayVideo.performClick()
        assertFalse(video.isPlaying)
        // Setting progress alone does not seek; the listener's stop-tracking call, as on a finger
        // lift, moves the video to 2000 ms.
        viewer.seekVideo.progress = 2000
        shadowOf(viewer.seekVideo).onSeekBarChangeListener.onStopTrackingTouch(viewer.seekVideo)
        assertEquals(2000, video.currentPosition)
        assertEquals("00:02", viewer.tvStartVideo.text.toString())

        // Share wraps an ACTION_SEND of the file's Uri, typed video/mp4, in a chooser.
        viewer.Share.performClick()
        val chooser = shadowOf(viewer).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "video/mp4", Uri.fromFile(made)),
            listOf(send.action, send.type, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)))

        // Folder closes both the viewer and My work, leaving Home.
        viewer.Folder.performClick()
        assertTrue(viewer.isFinishing && work.isFinishing)

        work = openMyWork(home)
        tapRow(work.rv_video_list, 0)
        viewer = follow(work, VideoViewActivity::class.java)
        // Delete asks first; Yes removes the file and closes the viewer.
        viewer.Delete.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Delete video", text(dialog.window!!.decorView, R.id.dialog_clear_txt_header))
        dialog.findViewById<View>(R.id.rel_btn_yes).performClick()
        assertFalse(made.exists())
        assertTrue(viewer.isFinishing)
        // A fresh My work scan finds nothing, so the empty text shows.
        assertTrue(openMyWork(home).txt_empty_text.isShown) // its MediaStore row is gone too
    }

    @Test
    fun viewerAfterARenderOffersMyWork() {
        val made = madeVideo("made.mp4", 2)
        AppDriver.startApp()
        Constant.myworkclick = false // as AddPhotoActivity and VideoEditorActivity set it before opening the viewer
        val viewer = Robolectric.buildActivity(VideoViewActivity::class.java,
            Intent().putExtra("videourl", made.path)).setup().get()
        // With myworkclick false, the folder button reads My Files and opens My work instead of
        // going back.
        assertEquals("My Files", viewer.txt_folder.text.toString())
        viewer.Folder.performClick()
        startedFrom(viewer, MyWorkActivity::class.java)
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun timeFormat() {
        // Under an hour the time shows as mm:ss; from an hour it shows as h:mm:ss. Leftover
        // milliseconds are dropped, so 999 shows as 00:00, and 3723000 ms is 1 h 2 min 3 s.
        val cases = mapOf(0 to "00:00", 999 to "00:00", 5000 to "00:05", 75000 to "01:15", 3599999 to "59:59",
            3600000 to "1:00:00", 3723000 to "1:02:03")
        cases.forEach { (ms, shown) -> assertEquals(shown, Constant.ConvertMilisecondToTime(ms)) }
    }

    @Test
    fun trimScreenTurnsPercentsIntoMillisecondsAndSizesIntoUnits() {
        // 75 s at 2 frames a second: minutes in the labels at little cost.
        val clip = File(android.os.Environment.getExternalStorageDirectory(), "long.mp4")
        // testsrc at 2 frames a second for 75 s gives 150 frames, enough for minutes in the
        // labels.
        check(ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=2",
            "-t", "75", "-pix_fmt", "yuv420p", clip.path).start().waitFor() == 0)
        val trim = Robolectric.buildActivity(VideoTrimActivity::class.java,
            Intent().putExtra(Constant.EXTRA_VIDEO_PATH, clip.path)).setup().get()
        idle(1)
        val root = trim.window.decorView
        assertEquals("00:00 sec - 01:15 sec", text(root, R.id.trimTimeRangeTextView))
        // Left thumb 20 % -> 15000 ms (the preview seeks there), right thumb 90 % -> 67500 ms.
        dragThumb(trim.rangeSeekBarView, 0, 20f)
        dragThumb(trim.rangeSeekBarView, 1, 90f)
        // 20 % of 75000 ms is 15000 and 90 % is 67500, which shows as 01:07 because the half
        // second is dropped.
        assertEquals("00:15 sec - 01:07 sec", text(root, R.id.trimTimeRangeTextView))
        // Moving the left thumb seeks the preview to the range start, within 400 ms.
        assertEquals(15000.0, trim.videoView.currentPosition.toDouble(), 400.0)

        // Sizes use units of 1000, so 1500 bytes shows as 1.5 kB and 2500000 bytes as 2.5 MB.
        mapOf(0L to "0 B", 1500L to "1.5 kB", 2_500_000L to "2.5 MB").forEach { (bytes, shown) ->
            trim.onGotVideoFileSize(bytes)
            assertEquals(shown, text(root, R.id.videoFileSizeTextView))
        }
    }

    @Test
    fun trimmerWithAMissingInputFailsWithoutRunningFfmpeg() {
        // Records every callback in order, so the test can check that only failures arrived.
        val calls = ArrayList<String>()
        val callback = object : FFMpegCallback {
            override fun onSuccess(convertedFile: File, type: String) { calls.add("success") }
            override fun onFailure(error: Exception) { calls.add("failure: " + error.message) }
            override fun onNotAvailable(error: Exception) { calls.add("not available") }
            override fun onProgress(progress: String) { calls.add("progress") }
            override fun onFinish() { calls.add("finish") }
        }
        val outDir = File(Constant.outputPath + Constant.TEMP_APP_TRIM)
        fun trimmer() = VideoTrimmer.with(RuntimeEnvironment.getApplication()).setStartTime(0).setEndTime(1000)
            .setOutputPath(outDir.path).setOutputFileName("t.mp4").setCallback(callback)
        // A missing file and no file at all both fail with the same message.
        trimmer().setFile(File(Constant.outputPath, "missing.mp4")).trim() // a file that is not there
        trimmer().trim() // no file set
        idle(2)
        assertEquals(listOf("failure: File not exists", "failure: File not exists"), calls)
        // The output folder is not there afterwards, so both calls failed before it was made.
        assertFalse(outDir.exists()) // it stopped before making the output folder and the command
    }
}
