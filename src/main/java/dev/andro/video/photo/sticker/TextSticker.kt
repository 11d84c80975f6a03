package dev.andro.video.photo.sticker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import kotlin.math.ceil
import kotlin.math.max

/**
 * A sticker showing text on a background drawable. With a background that has a size of its own,
 * the box is that size and resizeText shrinks the text until it fits inside; without one (or with
 * a sizeless one) the box is sized to the text at the largest text size.
 */
class TextSticker(private val context: Context) : Sticker() {
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private var background: Drawable? = null
    private var textValue = ""
    private var alignment = Layout.Alignment.ALIGN_CENTER
    private var layout: StaticLayout? = null
    private var boxWidth = 0
    private var boxHeight = 0

    // Set by every change that moves the text around; the layout is built again before use.
    private var dirty = true

    private val maxTextSize = sp(32f)
    private val minTextSize = sp(6f)
    private val padding = ceil(dp(8f)).toInt()

    init {
        textPaint.color = Color.BLACK
        textPaint.textSize = maxTextSize
    }

    val text: String
        get() = textValue

    override val width: Int
        get() {
            ensureLayout()
            return boxWidth
        }

    override val height: Int
        get() {
            ensureLayout()
            return boxHeight
        }

    override fun getDrawable(): Drawable? = background

    override fun setDrawable(drawable: Drawable): TextSticker {
        background = drawable
        dirty = true
        return this
    }

    fun setText(text: String?): TextSticker {
        textValue = text ?: ""
        dirty = true
        return this
    }

    fun setTextColor(color: Int): TextSticker {
        textPaint.color = color
        return this
    }

    fun setTypeface(typeface: Typeface?): TextSticker {
        textPaint.typeface = typeface
        dirty = true
        return this
    }

    fun setTextAlign(alignment: Layout.Alignment): TextSticker {
        this.alignment = alignment
        dirty = true
        return this
    }

    /** A radius of 0 removes the shadow. */
    fun setTextShadowLayer(radius: Int, dx: Int, dy: Int, color: Int): TextSticker {
        textPaint.setShadowLayer(radius.toFloat(), dx.toFloat(), dy.toFloat(), color)
        return this
    }

    /** Fits the text into the box, shrinking the text size down to a floor of 6sp. */
    fun resizeText(): TextSticker {
        val bgWidth = background?.intrinsicWidth ?: -1
        val bgHeight = background?.intrinsicHeight ?: -1
        if (bgWidth > 0 && bgHeight > 0) {
            boxWidth = bgWidth
            boxHeight = bgHeight
            val availableWidth = max(1, bgWidth - 2 * padding)
            val availableHeight = max(1, bgHeight - 2 * padding)
            var size = maxTextSize
            textPaint.textSize = size
            var built = buildLayout(availableWidth)
            while (built.height > availableHeight && size > minTextSize) {
                size = max(minTextSize, size - 1f)
                textPaint.textSize = size
                built = buildLayout(availableWidth)
            }
            layout = built
        } else {
            // Sized to the text, at most 80% of the screen wide.
            textPaint.textSize = maxTextSize
            val maxWidth = max(1, (context.resources.displayMetrics.widthPixels * 0.8f).toInt())
            val desired = ceil(Layout.getDesiredWidth(textValue, textPaint)).toInt()
            val built = buildLayout(desired.coerceIn(1, maxWidth))
            layout = built
            boxWidth = built.width + 2 * padding
            boxHeight = built.height + 2 * padding
        }
        dirty = false
        return this
    }

    override fun drawContent(canvas: Canvas) {
        ensureLayout()
        background?.let {
            it.setBounds(0, 0, boxWidth, boxHeight)
            it.draw(canvas)
        }
        val built = layout ?: return
        canvas.save()
        canvas.translate(padding.toFloat(), (boxHeight - built.height) / 2f)
        built.draw(canvas)
        canvas.restore()
    }

    private fun ensureLayout() {
        if (dirty || layout == null) resizeText()
    }

    private fun buildLayout(width: Int): StaticLayout =
        StaticLayout.Builder.obtain(textValue, 0, textValue.length, textPaint, width)
            .setAlignment(alignment)
            .setLineSpacing(0f, 1f)
            .setIncludePad(false)
            .build()

    private fun sp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.resources.displayMetrics)

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics)
}
