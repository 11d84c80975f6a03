// Replacement for Innovattic's RangeSeekBar (not served by the registry): a bar from 0 to max with
// two thumbs; a touch moves the nearer thumb (the lower one never passes the upper one).
// Reads no custom XML attributes.
package com.innovattic.rangeseekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class RangeSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface SeekBarChangeListener {
        fun onStartedSeeking()

        fun onStoppedSeeking()

        fun onValueChanged(minThumbValue: Int, maxThumbValue: Int)
    }

    private val density = resources.displayMetrics.density
    private val thumbRadius = 10 * density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.LTGRAY
        strokeWidth = 4 * density
        strokeCap = Paint.Cap.ROUND
    }
    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF3F51B5.toInt()
        strokeWidth = 4 * density
        strokeCap = Paint.Cap.ROUND
    }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val thumbStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        color = 0xFF3F51B5.toInt()
    }

    private var maxValue = 100
    private var listener: SeekBarChangeListener? = null
    private var draggingMin = false
    private var dragging = false

    /** The lower thumb, 0..max (setting it does not call the listener). */
    var minThumbValue = 0
        set(value) {
            field = value.coerceIn(0, maxValue)
            invalidate()
        }

    /** The upper thumb, 0..max (setting it does not call the listener). */
    var maxThumbValue = 100
        set(value) {
            field = value.coerceIn(0, maxValue)
            invalidate()
        }

    /** The bar's top value (at least 1); the thumbs are kept within it. */
    fun setMax(max: Int) {
        maxValue = maxOf(1, max)
        minThumbValue = minOf(minThumbValue, maxValue)
        maxThumbValue = minOf(maxThumbValue, maxValue)
    }

    fun setSeekBarChangeListener(listener: SeekBarChangeListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wanted = (2 * thumbRadius + 2 * thumbStroke.strokeWidth).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSize(suggestedMinimumWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(wanted, heightMeasureSpec)
        )
    }

    private fun trackLeft(): Float = paddingLeft + thumbRadius + thumbStroke.strokeWidth

    private fun trackRight(): Float = width - paddingRight - thumbRadius - thumbStroke.strokeWidth

    private fun xOf(value: Int): Float = trackLeft() + (trackRight() - trackLeft()) * value / maxValue

    private fun valueAt(x: Float): Int {
        val span = trackRight() - trackLeft()
        if (span <= 0) return 0
        return Math.round(((x - trackLeft()) / span).coerceIn(0f, 1f) * maxValue)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val minX = xOf(minThumbValue)
        val maxX = xOf(maxThumbValue)
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint)
        canvas.drawLine(minX, y, maxX, y, rangePaint)
        for (x in floatArrayOf(minX, maxX)) {
            canvas.drawCircle(x, y, thumbRadius, thumbPaint)
            canvas.drawCircle(x, y, thumbRadius, thumbStroke)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                val minX = xOf(minThumbValue)
                val maxX = xOf(maxThumbValue)
                val toMin = Math.abs(event.x - minX)
                val toMax = Math.abs(event.x - maxX)
                // On a tie (thumbs together) the side of the touch decides.
                draggingMin = if (toMin == toMax) event.x < minX else toMin < toMax
                dragging = true
                listener?.onStartedSeeking()
                moveTo(event.x)
            }
            MotionEvent.ACTION_MOVE -> if (dragging) moveTo(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                if (dragging) {
                    dragging = false
                    listener?.onStoppedSeeking()
                }
                if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun moveTo(x: Float) {
        val value = valueAt(x)
        val oldMin = minThumbValue
        val oldMax = maxThumbValue
        if (draggingMin) {
            minThumbValue = minOf(value, maxThumbValue)
        } else {
            maxThumbValue = maxOf(value, minThumbValue)
        }
        if (minThumbValue != oldMin || maxThumbValue != oldMax) {
            listener?.onValueChanged(minThumbValue, maxThumbValue)
        }
    }
}
