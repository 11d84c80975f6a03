package dev.andro.video.photo.sticker

import android.graphics.Canvas
import android.graphics.drawable.Drawable

/**
 * A sticker showing a drawable at its intrinsic size. A null drawable (an image that failed to
 * decode) throws a NullPointerException here, which the callers catch.
 */
class DrawableSticker(drawable: Drawable?) : Sticker() {
    private var drawable: Drawable = drawable ?: throw NullPointerException("The sticker drawable is null")

    override val width: Int
        get() = sizeOf(drawable.intrinsicWidth, drawable.bounds.width())

    override val height: Int
        get() = sizeOf(drawable.intrinsicHeight, drawable.bounds.height())

    override fun getDrawable(): Drawable = drawable

    override fun setDrawable(drawable: Drawable): DrawableSticker {
        this.drawable = drawable
        return this
    }

    override fun drawContent(canvas: Canvas) {
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
    }

    companion object {
        // Used when a drawable has no size of its own (a colour, a bitmap drawable without bitmap).
        private const val DEFAULT_SIZE = 200

        private fun sizeOf(intrinsic: Int, bound: Int): Int = when {
            intrinsic > 0 -> intrinsic
            bound > 0 -> bound
            else -> DEFAULT_SIZE
        }
    }
}
