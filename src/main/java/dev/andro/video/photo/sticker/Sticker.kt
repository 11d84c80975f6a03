package dev.andro.video.photo.sticker

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.drawable.Drawable

/**
 * One item on a StickerView. Its content lies in its own box (0, 0, width, height) and the matrix
 * maps that box onto the view, so moving, scaling and rotating only change the matrix.
 */
abstract class Sticker {
    val matrix = Matrix()

    // Mirrored about the box's vertical centre line; kept out of the matrix so the corners (and
    // the icons on them) stay where they are.
    var isFlippedHorizontally = false

    private var alphaLevel = 255

    abstract val width: Int
    abstract val height: Int

    abstract fun getDrawable(): Drawable?
    abstract fun setDrawable(drawable: Drawable): Sticker

    /** Draws the content into the box (0, 0, width, height). */
    protected abstract fun drawContent(canvas: Canvas)

    /** 0 hides the sticker (it is then neither drawn nor touchable), 255 is opaque. */
    fun setAlpha(alpha: Int): Sticker {
        alphaLevel = alpha.coerceIn(0, 255)
        return this
    }

    fun getAlpha(): Int = alphaLevel

    fun draw(canvas: Canvas) {
        if (alphaLevel == 0) return
        val count = canvas.save()
        canvas.concat(matrix)
        if (alphaLevel < 255) {
            canvas.saveLayerAlpha(0f, 0f, width.toFloat(), height.toFloat(), alphaLevel)
        }
        if (isFlippedHorizontally) {
            canvas.scale(-1f, 1f, width / 2f, height / 2f)
        }
        drawContent(canvas)
        canvas.restoreToCount(count)
    }

    /** The box corners in view coordinates: left-top, right-top, left-bottom, right-bottom (x, y each). */
    fun getMappedCorners(): FloatArray {
        val w = width.toFloat()
        val h = height.toFloat()
        val points = floatArrayOf(0f, 0f, w, 0f, 0f, h, w, h)
        matrix.mapPoints(points)
        return points
    }

    fun getMappedCenter(): PointF {
        val point = floatArrayOf(width / 2f, height / 2f)
        matrix.mapPoints(point)
        return PointF(point[0], point[1])
    }

    /** Whether the view point (x, y) falls inside the mapped box. */
    fun contains(x: Float, y: Float): Boolean {
        val inverse = Matrix()
        if (!matrix.invert(inverse)) return false
        val point = floatArrayOf(x, y)
        inverse.mapPoints(point)
        return point[0] >= 0f && point[0] <= width && point[1] >= 0f && point[1] <= height
    }
}
