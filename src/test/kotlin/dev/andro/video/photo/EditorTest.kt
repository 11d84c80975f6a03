/*
 * Tests the video editor and its free crop under Robolectric, partly through real screens and
 * partly on the views and merger alone. The long test walks home, the list and trim into the
 * editor with openEditor. It then adds an emoji, a text sticker, a frame and a camera image
 * (through the crop and free-crop screens) and renders, reading output pixels with an external
 * ffmpeg process. Other tests drive StickerView, FreeCropView and SinglePhotoMerger directly. Much
 * of the state they check is static on VideoEditorActivity and FreeCropView (stickerview,
 * bitmapBorder, bitmapSticker, video_input, main_bit, mPoint, mpath), so tests read and set it
 * there. Colours are compared with near, which allows 48 per channel.
 */
package dev.andro.video.photo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.yalantis.ucrop.UCropActivity
import dev.andro.video.photo.AppDriver.tap
import dev.andro.video.photo.AppDriver.tapRow
import dev.andro.video.photo.AppDriver.trace
import dev.andro.video.photo.FFmpegClass.SinglePhotoMerger
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.classes.FreeCropView
import dev.andro.video.photo.sticker.*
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** The editor (stickers, text, frame, image, render) and the free crop. */
@RunWith(RobolectricTestRunner::class)
class EditorTest {
    /**
     * Used for the camera image, the sticker and the merger overlay; it is a different value from
     * Color.GREEN (0, 255, 0), which the text-colour check looks for.
     */
    private val green = Color.rgb(0, 200, 0)

    /**
     * The main editor route on a 3 s clip: four kinds of overlay are added and checked, then the
     * rendered video is sampled frame by frame.
     */
    @Test
    fun editVideoWithStickerTextFrameAndImageThenRender() {
        AppDriver.makeVideo("clip.mp4", 3)
        val editor = openEditor()
        val sv = VideoEditorActivity.stickerview
        click(editor, R.id.btn_stickers)
        click(editor, R.id.rltv_sticker_emogi)
        tapRow(editor.findViewById(R.id.rv_stickeremogi_list), 0)
        // The first emoji is 128 px wide.
        assertEquals(128, sv.stickers.single().width) // Emoji/emoji_1.png

        click(editor, R.id.btn_Text)
        val text = addText(editor, "Hello")
        // A double tap on the text sticker opens the edit box filled with its text.
        doubleTap(sv, text)
        assertEquals("Hello", editor.findViewById<EditText>(R.id.edittext_quate).text.toString())
        type(editor, "Hi there")
        click(editor, R.id.rltv_addtext_done)
        // Editing changes the existing sticker, so there are still two stickers.
        assertEquals(listOf(2, "Hi there"), listOf(sv.stickers.size, text.text))
        // Colour (green on the bar), the first font and a wider shadow blur each change it.
        var before = look(text)
        click(editor, R.id.rl_text_color)
        // A tap three sevenths of the way along the colour bar, at y 20, picks green.
        editor.findViewById<View>(R.id.seekbar_txtcolor).let { tap(it, it.width * 3f / 7, 20f) }
        assertTrue(count(look(text), Color.GREEN) > 0 && count(before, Color.GREEN) == 0)
        before = look(text)
        click(editor, R.id.rl_text_font)
        tapRow(editor.findViewById(R.id.rv_font_list), 0)
        assertFalse(look(text).sameAs(before))
        before = look(text)
        click(editor, R.id.rl_text_shadow)
        // A tap near the right end of the shadow bar raises the blur.
        editor.findViewById<View>(R.id.seekbar_txtshadow_radius).let { tap(it, it.width * 0.9f, 5f) }
        assertFalse(look(text).sameAs(before))

        click(editor, R.id.btn_frame) // red; the first entry clears it; red again
        val frames = editor.findViewById<RecyclerView>(R.id.rv_framelist_list)
        // Reads the frame overlay's bitmap, or null when none is set.
        val frame = { (editor.findViewById<ImageView>(R.id.iv_frame).drawable as BitmapDrawable?)?.bitmap }
        tapRow(frames, 1)
        // Picking a frame sets both the shown image and the static bitmapBorder; the first entry
        // clears both.
        assertTrue(frame() != null && VideoEditorActivity.bitmapBorder != null)
        tapRow(frames, 0)
        assertTrue(frame() == null && VideoEditorActivity.bitmapBorder == null)
        tapRow(frames, 1)

        click(editor, R.id.btn_img) // camera, crop, free crop with no trace: the whole image
        // From the image dialog, the camera option.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rel_camera).performClick()
        val capture = shadowOf(editor).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        @Suppress("DEPRECATION")
        save(solid(160, 120, green), File(capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!))
        // No result data comes back; the image is taken from the output path.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null)
        val free = crop(editor)
        // Done with no trace keeps the whole image and adds it as the third sticker.
        click(free, R.id.done)
        assertTrue(free.isFinishing)
        assertEquals(3, sv.stickers.size)
        AppDriver.screenshot(editor.window.decorView, "editor")

        click(editor, R.id.img_done)
        // Rendering runs off the main thread; the editor starting the viewer shows that it has
        // finished.
        AppDriver.waitFor(120) { started(editor) == VideoViewActivity::class.java.name }
        val viewer = AppDriver.follow(editor, VideoViewActivity::class.java)
        assertTrue(editor.isFinishing)
        val out = File(viewer.intent.getStringExtra("videourl")!!)
        // The image sticker's centre in sticker-view coordinates, scaled to the 320x240 video
        // below.
        val image = sv.stickers[2].getMappedCenter()
        // x 2, halfway down, lies on the frame's left edge.
        val edge = pixels(out, 2, 120)
        assertEquals(75, edge.size) // 3 s at 25 fps
        assertTrue(edge.all { near(it, 0xFFE53935.toInt()) }) // Frame/1_frame_red.png
        // The image sticker's spot is green on every frame.
        assertTrue(pixels(out, (image.x * 320 / sv.width).toInt(), (image.y * 240 / sv.height).toInt()).all { near(it, green) })
    }

    /**
     * Free crop on a red-left, blue-right image: trace, reset, a quarter turn, then a three-sided
     * trace in the blue part that is cut out as a sticker.
     */
    @Test
    fun freeCropTracesRotatesResetsAndCutsASticker() {
        AppDriver.makeVideo("crop.mp4", 2)
        val editor = openEditor()
        click(editor, R.id.btn_img)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rel_gallery).performClick()
        val pick = shadowOf(editor).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        val image = File(editor.cacheDir, "halves.png").also { save(halves(200, 100), it) }
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        val free = crop(editor)
        val area = free.findViewById<ViewGroup>(R.id.crop_it)
        val top = { area.getChildAt(area.childCount - 1) }
        // Sizes before rotation; after the turn the width is h and the height is w.
        val (w, h) = FreeCropView.main_bit!!.let { it.width to it.height }

        // rect gives 17 points, and all of them are recorded.
        trace(top(), rect(10, 10, w / 2, h / 2))
        assertEquals(17, FreeCropView.mPoint.size)
        click(free, R.id.reset)
        assertEquals(0, FreeCropView.mPoint.size)
        // After the turn the crop area holds a single view again.
        click(free, R.id.rotate) // a quarter turn clockwise: the red left half goes on top
        assertEquals(h to w, FreeCropView.main_bit!!.let { it.width to it.height })
        assertEquals(1, area.childCount)
        // Three sides, left open, in the blue lower half: the cut closes them with a straight line.
        trace(top(), rect(h / 8, w * 5 / 8, h * 7 / 8, w * 7 / 8).take(12))
        AppDriver.screenshot(free.window.decorView, "freecrop")
        // Draws the traced view once; after that mpath holds one path.
        render(top())
        assertEquals(1, FreeCropView.mpath.size)
        free.findViewById<View>(R.id.done).performClick()
        AppDriver.waitFor { AppDriver.idle(1); free.isFinishing } // a background trim, then a 100 ms post

        val cut = (VideoEditorActivity.stickerview.stickers.single().getDrawable() as BitmapDrawable).bitmap
        // The cut is shorter than three quarters of the turned height w.
        assertTrue(cut.height < w * 3 / 4)
        // Opaque blue is kept and no opaque red, and the corner outside the trace is transparent.
        assertTrue(count(cut, Color.BLUE, opaque = true) > 0 && count(cut, Color.RED, opaque = true) == 0)
        assertEquals(Color.TRANSPARENT, cut.getPixel(0, 0))

        // An image with nothing left in it is kept as it is.
        assertEquals(100, free.createTrimmedBitmap(solid(100, 50, Color.TRANSPARENT)).width)
    }

    /**
     * StickerView alone at 400x400: picking by touch, the border on the picked sticker, the flip,
     * zoom and delete icons, and locking.
     */
    @Test
    fun stickerViewPicksTheTopStickerAndItsIconsFlipZoomAndDelete() {
        val ctx = RuntimeEnvironment.getApplication()
        val sv = StickerView(ctx)
        // The corner number sets where the icon sits: 0 left-top, 1 right-top and 3 right-bottom,
        // as the taps below use.
        fun icon(id: Int, corner: Int, event: StickerIconEvent) =
            BitmapStickerIcon(ContextCompat.getDrawable(ctx, id), corner).apply { iconEvent = event }
        sv.setIcons(listOf(icon(R.drawable.icon_delete, 0, DeleteIconEvent()),
            icon(R.drawable.icon_resize, 1, ZoomIconEvent()), icon(R.drawable.icon_flip, 3, FlipHorizontallyEvent())))
        val exactly = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)
        sv.measure(exactly, exactly)
        sv.layout(0, 0, 400, 400)
        val a = DrawableSticker(BitmapDrawable(ctx.resources, halves(200, 200)))
        val b = DrawableSticker(BitmapDrawable(ctx.resources, solid(200, 200, green)))
        sv.addSticker(a)                                  // 100..300
        sv.addSticker(b, StickerView.POSITION_TOP_LEFT)   // 0..200, drawn over a

        // The picked sticker gets the white border: b's right edge at (200, 50), a's at (300, 250).
        fun framed() = render(sv).let { listOf(it.getPixel(200, 50), it.getPixel(300, 250)).map { p -> p == Color.WHITE } }
        // (150, 150) lies in both stickers, and b, drawn over a, is picked.
        tap(sv, 150f, 150f); assertEquals(listOf(true, false), framed())
        // (250, 250) lies only in a.
        tap(sv, 250f, 250f); assertEquals(listOf(false, true), framed())
        // Empty space: the down is not handled and neither sticker keeps its border.
        assertFalse(touch(sv, MotionEvent.ACTION_DOWN, 390f, 390f)); assertEquals(listOf(false, false), framed())
        tap(sv, 250f, 250f)
        // Unflipped, x 150 is 50 px into a, in its red left half.
        assertEquals(Color.RED, render(sv).getPixel(150, 250))
        // (300, 300) is a's right-bottom corner, where the flip icon sits.
        tap(sv, 300f, 300f)                               // flip, right-bottom
        assertEquals(Color.BLUE, render(sv).getPixel(150, 250))
        // From the centre (200, 200), the distance grows from 141.4 to 212.1, which is 1.5 times.
        drag(sv, 300f, 100f, 350f, 50f)                   // zoom, right-top: 1.5 times
        // The icon moves from -45 to +45 degrees about the centre, a 90 degree turn at the same
        // distance.
        drag(sv, 350f, 50f, 350f, 350f)                   // and a quarter turn about the centre
        val m = FloatArray(9).also { a.matrix.getValues(it) } // scale x, skew y at 0 and 3
        // hypot of m[0] and m[3] gives the scale, and atan2 gives the angle; all values are
        // rounded to two decimals.
        assertEquals(listOf(1.5f, 90f, 200f, 200f), listOf(Math.hypot(m[0].toDouble(), m[3].toDouble()).toFloat(),
            Math.toDegrees(Math.atan2(m[3].toDouble(), m[0].toDouble())).toFloat(),
            a.getMappedCenter().x, a.getMappedCenter().y).map { Math.round(it * 100) / 100f })

        val c = a.getMappedCorners()
        // The midpoint of the first two mapped corners lies on an edge of a, where its border is
        // drawn.
        val (x, y) = ((c[0] + c[2]) / 2).toInt() to ((c[1] + c[3]) / 2).toInt() // on its border
        assertEquals(Color.WHITE, render(sv).getPixel(x, y))
        // Locked, the border is not drawn and touches are not handled.
        sv.setLocked(true)
        assertTrue(render(sv).getPixel(x, y) != Color.WHITE)
        assertFalse(touch(sv, MotionEvent.ACTION_DOWN, 200f, 200f))
        sv.setLocked(false)
        // The first mapped corner holds the delete icon; removing a leaves only b.
        tap(sv, c[0], c[1])                               // delete, left-top
        assertEquals(listOf<Sticker>(b), sv.stickers)
    }

    /**
     * Checks when a trace closes: near its start after enough points, or on lifting after enough
     * points.
     */
    @Test
    fun freeCropViewClosesNearTheStartOrOnLiftingAfterTwelvePoints() {
        // Closed: the first point repeated at the end, and later touches add nothing.
        fun closed(points: List<Pair<Float, Float>>, up: Boolean): Boolean {
            // A fresh view for each case, checked through the static mPoint.
            val view = FreeCropView(RuntimeEnvironment.getApplication(), solid(300, 300, Color.RED))
            trace(view, points, up = up)
            val size = FreeCropView.mPoint.size
            // An extra down at (250, 250) after the trace; a closed trace takes no more points.
            touch(view, MotionEvent.ACTION_DOWN, 250f, 250f)
            return FreeCropView.mPoint.size == size && FreeCropView.mPoint.last() == FreeCropView.mPoint.first()
        }
        // Ten points along y 10, at x 10, 30 ... 190.
        val ten = (0 until 10).map { 10f + it * 20 to 10f }
        assertTrue(closed(ten + (11f to 12f), up = false))          // 10 points, then within 3 px of the start
        assertFalse(closed(ten.take(9) + (11f to 12f), up = false)) // only 9 before it
        assertFalse(closed(ten + (13f to 10f), up = false))         // 3 px away
        // Thirteen points along y 100, 15 px apart, never back near the start.
        val line = (0 until 13).map { 10f + it * 15 to 100f }
        assertTrue(closed(line, up = true))                         // lifted after 13 points
        assertFalse(closed(line.take(12), up = true))               // after 12
    }

    /**
     * An empty text box gives a toast and leaves stickers unchanged, both when adding and when
     * editing.
     */
    @Test
    fun addTextWithAnEmptyBoxAddsOrChangesNothing() {
        // Built directly with the clip path, without going through home.
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoEditorActivity::class.java)
            .putExtra(Constant.EXTRA_TRIM_VIDEO_PATH, AppDriver.makeVideo("text.mp4", 2).path)
        val editor = Robolectric.buildActivity(VideoEditorActivity::class.java, intent).setup().get()
        val sv = VideoEditorActivity.stickerview
        click(editor, R.id.btn_Text)
        click(editor, R.id.rl_add_text)
        type(editor, "")
        click(editor, R.id.rltv_addtext_done)
        assertEquals("Please add text first!", ShadowToast.getTextOfLatestToast())
        assertEquals(0, sv.stickers.size)
        // The edit box is hidden again after the refusal.
        assertFalse(editor.findViewById<View>(R.id.rltv_edittext).isShown)

        // Clears the recorded toast so the next check can only pass on a new one.
        ShadowToast.reset()
        val text = addText(editor, "A")
        doubleTap(sv, text)
        type(editor, "")
        click(editor, R.id.rltv_addtext_done)
        assertEquals("Please add text first!", ShadowToast.getTextOfLatestToast())
        // The refused edit keeps the sticker's text as "A".
        assertEquals(listOf(1, "A"), listOf(sv.stickers.size, text.text))
    }

    /**
     * Runs SinglePhotoMerger alone: a missing input first, then a sticker bitmap overlaid on a
     * real clip.
     */
    @Test
    fun singlePhotoMergerOverlaysThePngKeepsTheAudioAndReportsAMissingInput() {
        val video = AppDriver.makeVideo("merge.mp4", 2)
        val results = ArrayList<Any>()
        val lines = ArrayList<String>()
        // Each call uses a new output name; Imgmerger starts the work, and results are appended to
        // the lists above.
        fun merge(input: File) = SinglePhotoMerger.with(RuntimeEnvironment.getApplication()).setFile(input)
            .setOutputPath(Constant.outputPath).setOutputFileName("s${System.nanoTime()}.mp4")
            .setCallback(object : FFMpegCallback {
                override fun onSuccess(convertedFile: File, type: String) { results.add(convertedFile) }
                override fun onFailure(error: Exception) { results.add(error) }
                override fun onNotAvailable(error: Exception) { results.add(error) }
                override fun onProgress(progress: String) { lines.add(progress) }
                override fun onFinish() {}
            }).Imgmerger()
        merge(File(video.parentFile, "none.mp4"))
        // The failure is already in results right after the call, with no waiting.
        assertEquals("File not exists", (results.single() as java.io.IOException).message)

        // The merger takes its input from these static fields: the clip, no border, and a
        // transparent 320x240 bitmap with a 40x40 green square around (160, 120).
        VideoEditorActivity.video_input = video.path
        VideoEditorActivity.bitmapBorder = null
        VideoEditorActivity.bitmapSticker = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)
            .apply { for (x in 140 until 180) for (y in 100 until 140) setPixel(x, y, green) }
        merge(video)
        // Two results: the earlier failure and this run's file.
        AppDriver.waitFor { results.size == 2 }
        val out = results[1] as File
        val log = lines.joinToString("\n")
        // The report shows the clip as input #0 with its audio copied, the image from linkImage as
        // input #1 fed to overlay, and the output path.
        for (s in listOf("Input #0, mov,mp4,m4a,3gp,3g2,mj2, from '${video.path}'", "Stream #0:1 -> #0:1 (copy)",
                "Input #1, png_pipe, from '${VideoEditorActivity.linkImage}'", "Stream #1:0 (png) -> overlay",
                "Output #0, mp4, to '${out.path}'")) assertTrue(log, log.contains(s))
        // The centre is green on every frame, and the corner at (20, 20) is never green.
        assertTrue(pixels(out, 160, 120).all { near(it, green) } && pixels(out, 20, 20).none { near(it, green) })
    }

    /** Home's Edit video tile -> the video list -> the first video -> Trim -> the editor. */
    private fun openEditor(): VideoEditorActivity {
        // Each screen is reached by following the intent the one before started.
        val home = AppDriver.startApp()
        home.findViewById<View>(R.id.rel_edit_video).performClick()
        val list = AppDriver.follow(home, VideoListActivity::class.java)
        val grid = list.findViewById<RecyclerView>(R.id.rv_video_list)
        AppDriver.waitFor { grid.childCount > 0 }
        tapRow(grid, 0)
        val trim = AppDriver.follow(list, VideoTrimActivity::class.java)
        AppDriver.idle()
        trim.findViewById<View>(R.id.btn_trim).performClick()
        // Trimming runs in the background; waits until the trim screen has started the editor.
        AppDriver.waitFor { started(trim) != null }
        return AppDriver.follow(trim, VideoEditorActivity::class.java).also { AppDriver.idle(1) }
    }

    /** Done on the crop screen the picked image leads to, then the free crop it opens. */
    private fun crop(editor: VideoEditorActivity): FreeCropActivity {
        val cropIntent = shadowOf(editor).nextStartedActivityForResult.intent
        val crop = Robolectric.buildActivity(UCropActivity::class.java, cropIntent).setup().get()
        // The Done button is found by its place in the tree, as the first child of the first child
        // of the content's first child, and checked by its text.
        val bar = (crop.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0)
        ((bar as ViewGroup).getChildAt(0) as Button).also { assertEquals("Done", it.text) }.performClick()
        shadowOf(editor).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // The crop result leads the editor to start the free-crop screen.
        return AppDriver.follow(editor, FreeCropActivity::class.java).also { AppDriver.idle() }
    }

    /** Add text, type, OK: the text sticker it adds. */
    private fun addText(editor: VideoEditorActivity, s: String): TextSticker {
        click(editor, R.id.rl_add_text)
        type(editor, s)
        click(editor, R.id.rltv_addtext_done)
        // The new text sticker is the last one in the list.
        return VideoEditorActivity.stickerview.stickers.last() as TextSticker
    }

    /** Types into the editor's text box, focused as under a user's finger. */
    private fun type(editor: VideoEditorActivity, s: String) {
        val edit = editor.findViewById<EditText>(R.id.edittext_quate)
        edit.requestFocus()
        shadowOf(editor).setCurrentFocus(edit) // Robolectric's getCurrentFocus answers only this
        edit.setText(s)
    }

    /**
     * Peeking leaves the intent in place, so follow can still take it.
     */
    private fun started(a: Activity) = shadowOf(a).peekNextStartedActivity()?.component?.className

    /**
     * Each click is followed by a second of looper time.
     */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { AppDriver.idle(1) }

    /**
     * Two taps 100 ms apart at the sticker's mapped centre.
     */
    private fun doubleTap(sv: StickerView, s: Sticker) {
        val c = s.getMappedCenter()
        val t = SystemClock.uptimeMillis()
        tap(sv, c.x, c.y, t)
        tap(sv, c.x, c.y, t + 100)
        AppDriver.idle(1)
    }

    /**
     * A single event; returns whether the view handled it.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float) =
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))

    /**
     * The end point is repeated so a move reaches it before the up.
     */
    private fun drag(v: View, x0: Float, y0: Float, x1: Float, y1: Float) = trace(v, listOf(x0 to y0, x1 to y1, x1 to y1))

    /** Four points a side round a rectangle, clockwise from its top-left corner, and back there. */
    private fun rect(l: Int, t: Int, r: Int, b: Int) = (0..16).map {
        // f steps through 0, 0.25, 0.5 and 0.75 along each side, and point 16 returns to (l, t);
        // e.g. rect(10, 10, 50, 30) has (20, 10) as point 1.
        val f = (it % 4) / 4f
        when (it / 4) {
            0, 4 -> l + (r - l) * f to t.toFloat()
            1 -> r.toFloat() to t + (b - t) * f
            2 -> r - (r - l) * f to b.toFloat()
            else -> l.toFloat() to b - (b - t) * f
        }
    }

    /** The sticker drawn alone, in its own box. */
    private fun look(s: Sticker) = Bitmap.createBitmap(s.width, s.height, Bitmap.Config.ARGB_8888).also {
        // Drawing through the inverse of the sticker's matrix puts it at 0,0 in a bitmap of its
        // own size.
        s.draw(Canvas(it).apply { concat(Matrix().also { m -> s.matrix.invert(m) }) })
    }

    private fun render(v: View) = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }

    /**
     * Counts pixels near the colour; with opaque set, alpha must also be over 200.
     */
    private fun count(b: Bitmap, color: Int, opaque: Boolean = false) = (0 until b.width).sumOf { x ->
        (0 until b.height).count { y -> b.getPixel(x, y).let { near(it, color) && (!opaque || Color.alpha(it) > 200) } }
    }

    private fun solid(w: Int, h: Int, color: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** Red on the left half, blue on the right. */
    private fun halves(w: Int, h: Int) =
        solid(w, h, Color.BLUE).also { b -> for (x in 0 until w / 2) for (y in 0 until h) b.setPixel(x, y, Color.RED) }

    /**
     * Creates the parent folders before writing the png.
     */
    private fun save(b: Bitmap, f: File) = FileOutputStream(f.apply { parentFile!!.mkdirs() })
        .use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }

    /** The colour of one pixel on every frame of the video, read by ffmpeg. */
    private fun pixels(video: File, x: Int, y: Int): List<Int> {
        // format=rgb24 comes before the 1x1 crop, so every frame gives 3 bytes for that pixel.
        val p = ProcessBuilder("ffmpeg", "-loglevel", "error", "-i", video.path, "-vf", "format=rgb24,crop=1:1:$x:$y",
            "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start()
        val b = p.inputStream.readBytes().map { it.toInt() and 255 }
        // Fails with ffmpeg's error text if it exits non-zero or outputs nothing.
        check(p.waitFor() == 0 && b.isNotEmpty()) { p.errorStream.bufferedReader().readText() }
        // Each 3-byte group is one frame's colour, so the list has one entry per frame.
        return b.chunked(3).map { Color.rgb(it[0], it[1], it[2]) }
    }

    /**
     * True when each of red, green and blue differs by less than 48.
     */
    private fun near(a: Int, b: Int) = Math.abs(Color.red(a) - Color.red(b)) < 48 &&
        Math.abs(Color.green(a) - Color.green(b)) < 48 && Math.abs(Color.blue(a) - Color.blue(b)) < 48
}
