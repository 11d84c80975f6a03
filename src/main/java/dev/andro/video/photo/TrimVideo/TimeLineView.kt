/*
 * Draws a video's frames as a filmstrip. setVideo stores the uri and starts loadFrames, and
 * onSizeChanged starts it again on every size change, so a video set before layout is read once
 * the view has a size. Results come back through post and replace frames and frameWidth together.
 * The generation counter drops any result that a newer load has overtaken.
 */
package dev.andro.video.photo.TrimVideo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import kotlin.math.ceil
import kotlin.math.max

/**
 * A strip of frames from a video, side by side across the view's width, each scaled to the view's
 * height. The frames are read on a background thread once the view has a size and handed back on
 * the UI thread.
 */
class TimeLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var videoUri: Uri? = null
    private var frames: List<Bitmap?> = emptyList()
    private var frameWidth = 0

    // Bumped on every new load, so a late result for an older video or size is dropped.
    private var generation = 0

    private val defaultHeight =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, resources.displayMetrics).toInt()

    fun setVideo(uri: Uri) {
        videoUri = uri
        frames = emptyList()
        invalidate()
        loadFrames()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val h = resolveSize(max(defaultHeight, suggestedMinimumHeight), heightMeasureSpec)
        setMeasuredDimension(w, h)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw || h != oldh) loadFrames()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (i in frames.indices) {
            val frame = frames[i] ?: continue
            canvas.drawBitmap(frame, (i * frameWidth).toFloat(), 0f, null)
        }
    }

    private fun loadFrames() {
        val uri = videoUri ?: return
        // The counter moves before the size check, so even a load that stops here makes any
        // earlier pending result stale.
        val token = ++generation
        val w = width
        val h = height
        if (w <= 0 || h <= 0) return
        val appContext = context.applicationContext
        Thread {
            val result = readFrames(appContext, uri, w, h)
            post {
                if (token == generation) {
                    frameWidth = result.first
                    frames = result.second
                    invalidate()
                }
            }
        }.start()
    }

    /** Reads enough frames to cover w; returns the frame width and the frames (null where none). */
    private fun readFrames(context: Context, uri: Uri, w: Int, h: Int): Pair<Int, List<Bitmap?>> {
        val list = ArrayList<Bitmap?>()
        var frameW = h
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull() ?: 0L
            val first = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            if (first != null && first.width > 0 && first.height > 0) {
                // The width follows the first frame's aspect ratio at height h: a 1920x1080 frame
                // at h 100 gives 100 * 1920 / 1080 = 177 in integer division.
                frameW = max(1, h * first.width / first.height)
            }
            // Enough frames to cover w, and the last one may run past the edge: w 1000 and frameW
            // 177 give ceil(5.65) = 6.
            val count = max(1, ceil(w / frameW.toDouble()).toInt())
            // Milliseconds are turned into microseconds and spread evenly: 12000 ms over 6 frames
            // gives steps of 2,000,000 us, so frames fall at 0, 2, ... 10 s; a duration of 0 reads
            // every frame at time 0.
            val stepUs = durationMs * 1000L / count
            for (i in 0 until count) {
                val frame = if (i == 0) first
                else retriever.getFrameAtTime(i * stepUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                // A frame that cannot be read stays as a null slot, so later frames keep their x
                // position.
                list.add(frame?.let { scale(it, frameW, h) })
            }
        } catch (e: Exception) {
            // Whatever was read before the exception is still returned.
            Log.e(TAG, "Could not read frames of $uri", e)
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
                Log.e(TAG, "release failed", e)
            }
        }
        return Pair(frameW, list)
    }

    private fun scale(frame: Bitmap, w: Int, h: Int): Bitmap {
        if (frame.width == w && frame.height == h) return frame
        val scaled = Bitmap.createScaledBitmap(frame, w, h, true)
        // Frees the unscaled frame only when a new bitmap came back, since the returned one must
        // stay usable.
        if (scaled !== frame) frame.recycle()
        return scaled
    }

    companion object {
        private const val TAG = "TimeLineView"
    }
}
