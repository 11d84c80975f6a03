package dev.andro.video.photo

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * Drives the app as a user does under Robolectric: the launcher intent, the splash (answering the
 * consent dialog of a first online launch), the screens each one starts, and what they show.
 */
object AppDriver {

    /** Starts the launcher activity and follows it to Home. */
    fun startApp(): HomeActivity {
        val app: Application = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        idle()
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            ?.findViewById<View>(R.id.eudialog_rel_continue)?.performClick()
        idle(20)
        return follow(splash, HomeActivity::class.java)
    }

    /**
     * Makes a small real video (test pattern and a tone) on the mounted external storage, where
     * the MediaStore stand-in finds it, and grants what a user grants at the permission prompt.
     */
    fun makeVideo(name: String = "clip.mp4", seconds: Int = 4): File {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA
        )
        val file = File(Environment.getExternalStorageDirectory(), "Movies/$name")
        file.parentFile!!.mkdirs()
        val ffmpeg = ProcessBuilder(
            "ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
            "-f", "lavfi", "-i", "sine", "-t", "$seconds", "-c:v", "libx264", "-pix_fmt", "yuv420p",
            "-c:a", "aac", "-shortest", file.path
        ).redirectErrorStream(true).start()
        check(ffmpeg.waitFor() == 0) { ffmpeg.inputStream.bufferedReader().readText() }
        return file
    }

    /** Builds the activity the given one started last, as the system would. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        check(intent?.component?.className == cls.name) { "expected ${cls.simpleName}, got $intent" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Runs what the main looper has, and what it will have within the given seconds. */
    fun idle(seconds: Long = 0) {
        shadowOf(Looper.getMainLooper()).idle()
        if (seconds > 0) ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)
    }

    /** Waits for work on other threads (ffmpeg, frame readers) that posts back to the main looper. */
    fun waitFor(seconds: Long = 60, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(100)
            idle()
        }
    }

    /**
     * A finger on the view along the points, 50 ms apart from [start]: down on the first, moves,
     * up on the last unless not [up]. One point is a tap.
     */
    fun trace(view: View, points: List<Pair<Float, Float>>, start: Long = SystemClock.uptimeMillis(), up: Boolean = true) {
        val all = if (points.size == 1) points + points else points
        all.forEachIndexed { i, (x, y) ->
            val action = when {
                i == 0 -> MotionEvent.ACTION_DOWN
                i == all.size - 1 && up -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50L * i, action, x, y, 0))
        }
        idle()
    }

    fun tap(view: View, x: Float, y: Float, at: Long = SystemClock.uptimeMillis()) = trace(view, listOf(x to y), at)

    /** A real tap on a list row: the app's RecyclerItemClickListener answers touches, not clicks. */
    fun tapRow(list: RecyclerView, position: Int) {
        idle(1)
        val row = list.layoutManager!!.findViewByPosition(position)!!
        tap(list, row.left + row.width / 2f, row.top + row.height / 2f)
    }

    /** The texts of the shown text views under the view, in layout order. */
    fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The text of the text view with the id under the view. */
    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Draws the view into target/screenshots/<name>.png and returns the bitmap. */
    fun screenshot(view: View, name: String): Bitmap {
        val width = view.width.takeIf { it > 0 } ?: 1080
        val height = view.height.takeIf { it > 0 } ?: 1920
        if (view.width == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, width, height)
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        view.draw(Canvas(bitmap))
        val dir = File("target/screenshots").apply { mkdirs() }
        FileOutputStream(File(dir, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }
}
