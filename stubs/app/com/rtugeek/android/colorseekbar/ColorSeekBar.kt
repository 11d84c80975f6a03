// Replacement for ColorSeekBar (not served by the registry): a horizontal colour bar (black, the
// hues red to magenta, white); a touch picks the colour under the finger and tells the listener.
// Reads no custom XML attributes.
package com.rtugeek.android.colorseekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class ColorSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun interface OnColorChangeListener {
        fun onColorChangeListener(colorBarPosition: Int, alphaBarPosition: Int, color: Int)
    }

    private val seeds = intArrayOf(
        Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE
    )
    private val density = resources.displayMetrics.density
    private val thumbRadius = 10 * density
    private val barHeight = 6 * density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        color = Color.WHITE
    }
    private val barRect = RectF()
    private var listener: OnColorChangeListener? = null

    /** 0..MAX_POSITION along the bar. */
    private var colorBarPosition = 0

    /** The colour at the thumb. */
    val color: Int
        get() = colorAt(colorBarPosition)

    fun setOnColorChangeListener(listener: OnColorChangeListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wanted = (2 * thumbRadius + 2 * thumbStroke.strokeWidth).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSize(suggestedMinimumWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(wanted, heightMeasureSpec)
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val centerY = paddingTop + (h - paddingTop - paddingBottom) / 2f
        barRect.set(
            paddingLeft + thumbRadius, centerY - barHeight / 2,
            w - paddingRight - thumbRadius, centerY + barHeight / 2
        )
        barPaint.shader = LinearGradient(
            barRect.left, 0f, barRect.right, 0f, seeds, null, Shader.TileMode.CLAMP
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, barPaint)
        val x = barRect.left + barRect.width() * colorBarPosition / MAX_POSITION
        thumbPaint.color = color
        canvas.drawCircle(x, barRect.centerY(), thumbRadius, thumbPaint)
        canvas.drawCircle(x, barRect.centerY(), thumbRadius, thumbStroke)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                val width = barRect.width()
                val fraction = if (width > 0) (event.x - barRect.left) / width else 0f
                val position = Math.round(fraction.coerceIn(0f, 1f) * MAX_POSITION)
                if (position != colorBarPosition || event.actionMasked == MotionEvent.ACTION_DOWN) {
                    colorBarPosition = position
                    invalidate()
                    // The alpha position is always 0 here because this stub draws no alpha bar,
                    // whereas ColorSeekBar can show one and report its position.
                    listener?.onColorChangeListener(colorBarPosition, 0, color)
                }
            }
            MotionEvent.ACTION_UP -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                performClick()
            }
            MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun colorAt(position: Int): Int {
        val scaled = position.toFloat() / MAX_POSITION * (seeds.size - 1)
        val index = scaled.toInt().coerceIn(0, seeds.size - 2)
        val t = (scaled - index).coerceIn(0f, 1f)
        val from = seeds[index]
        val to = seeds[index + 1]
        return Color.argb(
            255,
            mix(Color.red(from), Color.red(to), t),
            mix(Color.green(from), Color.green(to), t),
            mix(Color.blue(from), Color.blue(to), t)
        )
    }

    private fun mix(from: Int, to: Int, t: Float): Int = Math.round(from + (to - from) * t)

    private companion object {
        const val MAX_POSITION = 100
    }
}
