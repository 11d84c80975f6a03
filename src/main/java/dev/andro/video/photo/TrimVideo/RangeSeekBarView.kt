package dev.andro.video.photo.TrimVideo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.max

/**
 * A bar with two thumbs marking a range in percent (0..100) of a video. The range runs between
 * thumbWidth and width - thumbWidth (the timeline below has those margins); the left thumb is
 * drawn left of its edge and the right one right of it, and the parts outside the range are shaded.
 * Dragging the thumb nearer to the finger reports onSeekStart, onSeek and onSeekStop.
 */
class RangeSeekBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    enum class ThumbType(private val index: Int) {
        LEFT(0), RIGHT(1);

        fun getIndex(): Int = index
    }

    /** value is in percent of the video, pos the matching x on the view (the range edge). */
    class Thumb(val index: Int) {
        var value = 0f
        var pos = 0f
    }

    private val density = resources.displayMetrics.density

    val thumbWidth: Int = dp(16f).toInt()

    private val thumbs = listOf(Thumb(ThumbType.LEFT.getIndex()), Thumb(ThumbType.RIGHT.getIndex()))
    private val listeners = ArrayList<OnRangeSeekBarListener>()

    // The widest range allowed, in percent; set from the thumbs by initMaxWidth.
    private var maxRange = 100f
    private var currentThumb = -1
    private var touchOffset = 0f
    private var created = false

    private val defaultHeight = dp(56f).toInt()
    private val lineWidth = 2f * density

    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val gripPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        strokeWidth = 2f * density
    }
    private val shadePaint = Paint().apply { color = Color.argb(170, 0, 0, 0) }

    init {
        thumbs[1].value = 100f
    }

    fun addOnRangeSeekBarListener(listener: OnRangeSeekBarListener) {
        listeners.add(listener)
    }

    /** Sets a thumb (0 left, 1 right) to a value in percent. */
    fun setThumbValue(index: Int, value: Float) {
        val thumb = thumbs[index]
        thumb.value = value.coerceIn(0f, 100f)
        thumb.pos = valueToPos(thumb.value)
        invalidate()
    }

    /** Takes the current distance between the thumbs as the widest the range may become. */
    fun initMaxWidth() {
        val range = thumbs[1].value - thumbs[0].value
        maxRange = if (range > 0f) range else 100f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val h = resolveSize(max(defaultHeight, suggestedMinimumHeight), heightMeasureSpec)
        setMeasuredDimension(w, h)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        for (thumb in thumbs) {
            thumb.pos = valueToPos(thumb.value)
        }
        if (!created && w > 0) {
            created = true
            for (thumb in thumbs) {
                for (listener in listeners) listener.onCreate(this, thumb.index, thumb.value)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = height.toFloat()
        val left = thumbs[0].pos
        val right = thumbs[1].pos
        val tw = thumbWidth.toFloat()
        // Shade outside the range
        if (left > tw) canvas.drawRect(tw, 0f, left, h, shadePaint)
        if (right < width - tw) canvas.drawRect(right, 0f, width - tw, h, shadePaint)
        // Frame over the range
        canvas.drawRect(left, 0f, right, lineWidth, thumbPaint)
        canvas.drawRect(left, h - lineWidth, right, h, thumbPaint)
        // Thumbs with a grip line in the middle
        val corner = 3f * density
        canvas.drawRoundRect(left - tw, 0f, left, h, corner, corner, thumbPaint)
        canvas.drawRoundRect(right, 0f, right + tw, h, corner, corner, thumbPaint)
        canvas.drawLine(left - tw / 2f, h / 3f, left - tw / 2f, h * 2f / 3f, gripPaint)
        canvas.drawLine(right + tw / 2f, h / 3f, right + tw / 2f, h * 2f / 3f, gripPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                currentThumb = nearestThumb(event.x)
                val thumb = thumbs[currentThumb]
                touchOffset = thumb.pos - event.x
                parent?.requestDisallowInterceptTouchEvent(true)
                for (listener in listeners) listener.onSeekStart(this, thumb.index, thumb.value)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (currentThumb < 0) return false
                moveThumb(currentThumb, event.x + touchOffset)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (currentThumb < 0) return false
                val thumb = thumbs[currentThumb]
                currentThumb = -1
                parent?.requestDisallowInterceptTouchEvent(false)
                for (listener in listeners) listener.onSeekStop(this, thumb.index, thumb.value)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /** Moves a thumb to x, keeping it on its side of the other one; a range wider than allowed pulls the other along. */
    private fun moveThumb(index: Int, x: Float) {
        val thumb = thumbs[index]
        val other = thumbs[1 - index]
        var value = posToValue(x).coerceIn(0f, 100f)
        value = if (index == 0) value.coerceAtMost(other.value) else value.coerceAtLeast(other.value)
        if (value == thumb.value) return
        thumb.value = value
        thumb.pos = valueToPos(value)
        var otherMoved = false
        if (abs(other.value - value) > maxRange) {
            other.value = if (index == 0) value + maxRange else value - maxRange
            other.pos = valueToPos(other.value)
            otherMoved = true
        }
        invalidate()
        for (listener in listeners) listener.onSeek(this, thumb.index, thumb.value)
        if (otherMoved) {
            for (listener in listeners) listener.onSeek(this, other.index, other.value)
        }
    }

    private fun nearestThumb(x: Float): Int {
        val half = thumbWidth / 2f
        val leftCentre = thumbs[0].pos - half
        val rightCentre = thumbs[1].pos + half
        val toLeft = abs(x - leftCentre)
        val toRight = abs(x - rightCentre)
        return when {
            toLeft < toRight -> 0
            toRight < toLeft -> 1
            x >= thumbs[1].pos -> 1
            else -> 0
        }
    }

    private fun rangeWidth(): Float = max(1f, (width - 2 * thumbWidth).toFloat())

    private fun valueToPos(value: Float): Float = thumbWidth + rangeWidth() * value / 100f

    private fun posToValue(pos: Float): Float = (pos - thumbWidth) * 100f / rangeWidth()

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics)
}
