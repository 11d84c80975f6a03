package dev.andro.video.photo.sticker

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable

/**
 * A control drawn on a corner of the handled sticker. gravity picks the corner: 0 left-top,
 * 1 right-top, 2 left-bottom, 3 right-bottom. Without a drawable a plain disc is drawn.
 */
class BitmapStickerIcon(private val drawable: Drawable?, val gravity: Int) {
    var iconEvent: StickerIconEvent? = null

    // Centre and radius on the view, set by StickerView before drawing and hit testing.
    var x = 0f
    var y = 0f
    var radius = 0f

    fun draw(canvas: Canvas, paint: Paint) {
        if (drawable == null) {
            canvas.drawCircle(x, y, radius, paint)
            return
        }
        drawable.setBounds((x - radius).toInt(), (y - radius).toInt(), (x + radius).toInt(), (y + radius).toInt())
        drawable.draw(canvas)
    }

    /** Whether (px, py) lies on the icon, with a little slack around it. */
    fun contains(px: Float, py: Float, slack: Float): Boolean {
        val dx = px - x
        val dy = py - y
        val reach = radius + slack
        return dx * dx + dy * dy <= reach * reach
    }

    companion object {
        const val LEFT_TOP = 0
        const val RIGHT_TOP = 1
        const val LEFT_BOTTOM = 2
        const val RIGHT_BOTTOM = 3
    }
}
