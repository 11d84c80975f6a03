/*
 * Keeps an ordered list of stickers, draws them over the layout's children through each sticker's
 * own matrix, then draws the handled sticker's border and icons on top. Touches run as a small
 * state machine. A down either grabs an icon of the handled sticker or picks the sticker under the
 * finger, and startTransform saves the starting matrix, centre, distance and angle. A move then
 * works from that saved state, and an up reports a drag end, a click or the icon's own up. Icon
 * positions are refreshed from the current corners both when drawing and on each down, because
 * icon hit tests read them. Stickers added before the view has a size wait in pendingPositions
 * until onSizeChanged places them.
 */
package dev.andro.video.photo.sticker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * A layer of stickers laid over the video. A touch picks the top visible sticker under the finger
 * and makes it the handled one; dragging moves it, and the icons on its corners act on it
 * (delete, zoom/rotate about its centre, flip). While locked the stickers are drawn alone,
 * without border or icons, and touches pass through.
 */
class StickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * addSticker, remove, flipCurrentSticker, notifyZoomFinished, onDown and onUp raise these
     * callbacks; onStickerDeleted fires only when remove actually took a sticker out.
     */
    interface OnStickerOperationListener {
        fun onStickerAdded(sticker: Sticker)
        fun onStickerClicked(sticker: Sticker)
        fun onStickerDeleted(sticker: Sticker)
        fun onStickerDragFinished(sticker: Sticker)
        fun onStickerTouchedDown(sticker: Sticker)
        fun onStickerZoomFinished(sticker: Sticker)
        fun onStickerFlipped(sticker: Sticker)
        fun onStickerDoubleTapped(sticker: Sticker)
    }

    /**
     * The list order is the drawing order, so findStickerAt walks it backwards to hit the top
     * sticker first.
     */
    private val stickerList = ArrayList<Sticker>()
    private val icons = ArrayList<BitmapStickerIcon>()

    // Stickers added before the view had a size, placed once it has one.
    private val pendingPositions = HashMap<Sticker, Int>()

    /**
     * Cleared by remove and by a down on empty space; drawing and onDown still check that it is in
     * stickerList and visible.
     */
    private var handlingSticker: Sticker? = null
    private var currentIcon: BitmapStickerIcon? = null
    private var listener: OnStickerOperationListener? = null
    private var locked = false

    /**
     * Sizes in dp turned into pixels; at density 3, iconRadius is 42px and minStickerSize is 72px.
     */
    private val density = resources.displayMetrics.density
    private val iconRadius = 14f * density
    private val minStickerSize = 24f * density
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
    }
    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    // Touch state: the handled sticker's matrix and centre when the gesture began.
    private var mode = MODE_NONE
    /**
     * Set by onDown; every drag and zoom step works from these values rather than from the
     * previous move.
     */
    private var downX = 0f
    private var downY = 0f
    private var moved = false
    private val downMatrix = Matrix()
    private var midPoint = PointF()
    private var oldDistance = 0f
    private var oldRotation = 0f

    // The last click, for double taps.
    private var lastClickSticker: Sticker? = null
    /**
     * Holds the up time of the last single click, which onClick compares with the next tap's down
     * time.
     */
    private var lastClickTime = 0L

    /** The stickers in the order added (the last one is drawn on top). */
    val stickers: List<Sticker>
        get() = stickerList

    var isLocked: Boolean
        get() = locked
        /**
         * Exposed to Java as changeLocked, which leaves the name setLocked to the chainable
         * function below.
         */
        @JvmName("changeLocked") set(value) {
            setLocked(value)
        }

    /**
     * Locking drops any icon gesture in progress but keeps the handled sticker, so its border
     * comes back on unlock.
     */
    fun setLocked(locked: Boolean): StickerView {
        this.locked = locked
        if (locked) {
            mode = MODE_NONE
            currentIcon = null
        }
        invalidate()
        return this
    }

    fun setOnStickerOperationListener(listener: OnStickerOperationListener?): StickerView {
        this.listener = listener
        return this
    }

    /**
     * The given list is copied, so later changes to the caller's list do not reach the view.
     */
    fun setIcons(icons: List<BitmapStickerIcon>) {
        this.icons.clear()
        this.icons.addAll(icons)
        invalidate()
    }

    /**
     * Adds the sticker scaled to half the view (the limiting side) at a position: 1 top-left,
     * 2 centre, 3 top-right, 4 bottom-left, 5 bottom-right; anything else is the centre.
     */
    @JvmOverloads
    fun addSticker(sticker: Sticker, position: Int = POSITION_CENTER): StickerView {
        // The placement scale comes from the view's size, so it has to wait until that size is
        // known.
        if (width > 0 && height > 0) {
            placeSticker(sticker, position)
        } else {
            pendingPositions[sticker] = position
        }
        // The new sticker goes on top and becomes the handled one.
        stickerList.add(sticker)
        handlingSticker = sticker
        listener?.onStickerAdded(sticker)
        invalidate()
        return this
    }

    /**
     * Puts the given sticker in the handled one's place (same matrix, same centre, same index).
     * A sticker already on the view only needs redrawing, e.g. a text sticker changed in place.
     */
    fun replace(sticker: Sticker): Boolean {
        // The same object is already on the view, so nothing is swapped and true is still
        // returned.
        if (stickerList.contains(sticker)) {
            invalidate()
            return true
        }
        val current = handlingSticker ?: return false
        val index = stickerList.indexOf(current)
        if (index < 0) return false
        // The new box can differ in size; for example, with an identity matrix an old 200x100 box
        // has its centre at (100, 50) and a new 300x100 box at (150, 50), so the new sticker is
        // shifted by (-50, 0).
        val oldCenter = current.getMappedCenter()
        sticker.matrix.set(current.matrix)
        sticker.isFlippedHorizontally = current.isFlippedHorizontally
        val newCenter = sticker.getMappedCenter()
        sticker.matrix.postTranslate(oldCenter.x - newCenter.x, oldCenter.y - newCenter.y)
        stickerList[index] = sticker
        // Pending placements are keyed by sticker object, so an unplaced one moves to its
        // replacement.
        pendingPositions.remove(current)?.let { pendingPositions[sticker] = it }
        handlingSticker = sticker
        invalidate()
        return true
    }

    fun remove(sticker: Sticker): Boolean {
        // A sticker that is not on the view returns false with no callback.
        if (!stickerList.remove(sticker)) return false
        pendingPositions.remove(sticker)
        if (handlingSticker === sticker) handlingSticker = null
        if (lastClickSticker === sticker) lastClickSticker = null
        listener?.onStickerDeleted(sticker)
        invalidate()
        return true
    }

    fun removeCurrentSticker(): Boolean {
        val current = handlingSticker ?: return false
        return remove(current)
    }

    fun flipCurrentSticker() {
        val current = handlingSticker ?: return
        current.isFlippedHorizontally = !current.isFlippedHorizontally
        listener?.onStickerFlipped(current)
        invalidate()
    }

    /** Scales and rotates the handled sticker about its centre by how the finger moved around it. */
    fun zoomAndRotateCurrentSticker(event: MotionEvent) {
        val current = handlingSticker ?: return
        // The gesture began exactly on the centre, where a ratio of distances cannot be formed.
        if (oldDistance <= 0f) return
        // Example: a down 100px from the centre at 0° and a finger now 150px away at 90° give a
        // factor of 1.5 and a 90° turn.
        val distance = hypot(event.x - midPoint.x, event.y - midPoint.y)
        val rotation = angle(midPoint.x, midPoint.y, event.x, event.y)
        scaleAndRotate(current, distance / oldDistance, rotation - oldRotation)
    }

    fun notifyZoomFinished() {
        val current = handlingSticker ?: return
        listener?.onStickerZoomFinished(current)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // All waiting stickers are placed at once, and only when both sides are positive.
        if (w > 0 && h > 0 && pendingPositions.isNotEmpty()) {
            for ((sticker, position) in pendingPositions) {
                placeSticker(sticker, position)
            }
            pendingPositions.clear()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Stickers are drawn after the children, so they cover the video layer.
        super.dispatchDraw(canvas)
        for (sticker in stickerList) {
            sticker.draw(canvas)
        }
        val current = handlingSticker
        if (!locked && current != null && current.getAlpha() > 0 && stickerList.contains(current)) {
            // Corners come as left-top, right-top, left-bottom, right-bottom, so the four lines go
            // around the box in order.
            val c = current.getMappedCorners()
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint)
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint)
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint)
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint)
            // This also moves the icons to where the next down will test them.
            placeIcons(c)
            for (icon in icons) {
                icon.draw(canvas, iconPaint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets a locked view pass touches through to what lies below.
        if (locked) return false
        when (event.actionMasked) {
            // If onDown returns false, the view gets no more events of that gesture.
            MotionEvent.ACTION_DOWN -> return onDown(event)
            MotionEvent.ACTION_MOVE -> onMove(event)
            MotionEvent.ACTION_UP -> onUp(event)
            MotionEvent.ACTION_CANCEL -> {
                mode = MODE_NONE
                currentIcon = null
            }
        }
        return true
    }

    private fun onDown(event: MotionEvent): Boolean {
        downX = event.x
        downY = event.y
        moved = false
        val current = handlingSticker
        if (current != null && current.getAlpha() > 0 && stickerList.contains(current)) {
            placeIcons(current.getMappedCorners())
            // Icons later in the list win where they overlap, since they are also drawn last.
            val icon = icons.lastOrNull { it.contains(downX, downY, touchSlop / 2f) }
            if (icon != null) {
                mode = MODE_ICON
                currentIcon = icon
                // The start state is saved before the icon's down so a zoom icon can measure from
                // it.
                startTransform(current)
                icon.iconEvent?.onActionDown(this, event)
                invalidate()
                return true
            }
        }
        // A down that misses the icons can still hit the handled sticker or any other one.
        val touched = findStickerAt(downX, downY)
        if (touched == null) {
            // Nothing here: let the views below have the touch.
            handlingSticker = null
            mode = MODE_NONE
            invalidate()
            return false
        }
        handlingSticker = touched
        mode = MODE_DRAG
        startTransform(touched)
        listener?.onStickerTouchedDown(touched)
        invalidate()
        return true
    }

    private fun onMove(event: MotionEvent) {
        when (mode) {
            MODE_DRAG -> {
                val current = handlingSticker ?: return
                val dx = event.x - downX
                val dy = event.y - downY
                // Until the finger leaves the slop circle, nothing moves. After that, moved stays
                // true, so small offsets move the sticker too.
                if (!moved && hypot(dx, dy) < touchSlop) return
                moved = true
                // Resetting to the start matrix and adding the whole offset keeps repeated moves
                // from adding up errors.
                current.matrix.set(downMatrix)
                current.matrix.postTranslate(dx, dy)
                invalidate()
            }
            MODE_ICON -> currentIcon?.iconEvent?.onActionMove(this, event)
        }
    }

    private fun onUp(event: MotionEvent) {
        when (mode) {
            MODE_ICON -> currentIcon?.iconEvent?.onActionUp(this, event)
            MODE_DRAG -> {
                val current = handlingSticker
                if (current != null) {
                    // An up with no real movement counts as a click.
                    if (moved) {
                        listener?.onStickerDragFinished(current)
                    } else {
                        onClick(current, event)
                    }
                }
            }
        }
        // Every up ends the gesture, whatever mode it was in.
        mode = MODE_NONE
        currentIcon = null
        invalidate()
    }

    private fun onClick(sticker: Sticker, event: MotionEvent) {
        listener?.onStickerClicked(sticker)
        // A second tap on the same sticker starting soon after the first one ended.
        if (lastClickSticker === sticker &&
            event.downTime - lastClickTime <= ViewConfiguration.getDoubleTapTimeout()
        ) {
            // Cleared so a third tap starts a new pair.
            lastClickSticker = null
            listener?.onStickerDoubleTapped(sticker)
        } else {
            lastClickSticker = sticker
            lastClickTime = event.eventTime
        }
    }

    private fun startTransform(sticker: Sticker) {
        downMatrix.set(sticker.matrix)
        // The centre in view coordinates, used as the pivot for zooming and rotating.
        midPoint = sticker.getMappedCenter()
        // Zero when the down is exactly on the centre, which makes zoomAndRotateCurrentSticker do
        // nothing.
        oldDistance = hypot(downX - midPoint.x, downY - midPoint.y)
        oldRotation = angle(midPoint.x, midPoint.y, downX, downY)
    }

    private fun scaleAndRotate(sticker: Sticker, factor: Float, degrees: Float) {
        val values = FloatArray(9)
        downMatrix.getValues(values)
        // The length of the matrix's first column, which is the scale even when the sticker is
        // rotated.
        val baseScale = hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y])
        val largest = max(sticker.width, sticker.height).toFloat()
        var scale = factor
        // Not smaller than minStickerSize on its longer side.
        if (baseScale > 0f && largest > 0f && baseScale * scale * largest < minStickerSize) {
            // Example: baseScale 0.5, longer side 200 and minimum 72px, with factor 0.5, give
            // 50px, so scale becomes 72 / (0.5 × 200) = 0.72. There is no upper limit.
            scale = minStickerSize / (baseScale * largest)
        }
        // Scaling and turning both pivot on the saved centre, so the centre stays put.
        sticker.matrix.set(downMatrix)
        sticker.matrix.postScale(scale, scale, midPoint.x, midPoint.y)
        sticker.matrix.postRotate(degrees, midPoint.x, midPoint.y)
        invalidate()
    }

    private fun findStickerAt(x: Float, y: Float): Sticker? {
        for (i in stickerList.indices.reversed()) {
            val sticker = stickerList[i]
            // Stickers with alpha 0 are skipped, so hidden ones cannot be picked.
            if (sticker.getAlpha() > 0 && sticker.contains(x, y)) return sticker
        }
        return null
    }

    private fun placeIcons(corners: FloatArray) {
        for (icon in icons) {
            // The value is an index into the corner array from getMappedCorners; any other gravity
            // goes to right-bottom.
            val i = when (icon.gravity) {
                BitmapStickerIcon.LEFT_TOP -> 0
                BitmapStickerIcon.RIGHT_TOP -> 2
                BitmapStickerIcon.LEFT_BOTTOM -> 4
                else -> 6
            }
            icon.x = corners[i]
            icon.y = corners[i + 1]
            icon.radius = iconRadius
        }
    }

    private fun placeSticker(sticker: Sticker, position: Int) {
        val w = sticker.width.toFloat()
        val h = sticker.height.toFloat()
        // A sticker with no size keeps its matrix as it was.
        if (w <= 0f || h <= 0f) return
        // Example: a 1080x1920 view and a 200x100 sticker give min(5.4, 19.2) / 2 = 2.7, so it is
        // 540x270 and centred at left 270, top 825.
        val scale = min(width / w, height / h) / 2f
        val sw = w * scale
        val sh = h * scale
        val left = when (position) {
            POSITION_TOP_LEFT, POSITION_BOTTOM_LEFT -> 0f
            POSITION_TOP_RIGHT, POSITION_BOTTOM_RIGHT -> width - sw
            else -> (width - sw) / 2f
        }
        val top = when (position) {
            POSITION_TOP_LEFT, POSITION_TOP_RIGHT -> 0f
            POSITION_BOTTOM_LEFT, POSITION_BOTTOM_RIGHT -> height - sh
            else -> (height - sh) / 2f
        }
        // Placement replaces any earlier transform.
        sticker.matrix.reset()
        sticker.matrix.postScale(scale, scale)
        sticker.matrix.postTranslate(left, top)
    }

    /**
     * Degrees from -180 to 180; with y pointing down, a positive change is a clockwise turn.
     */
    private fun angle(x1: Float, y1: Float, x2: Float, y2: Float): Float =
        Math.toDegrees(atan2((y2 - y1).toDouble(), (x2 - x1).toDouble())).toFloat()

    companion object {
        // The values addSticker accepts for position; any other value means the centre.
        const val POSITION_TOP_LEFT = 1
        const val POSITION_CENTER = 2
        const val POSITION_TOP_RIGHT = 3
        const val POSITION_BOTTOM_LEFT = 4
        const val POSITION_BOTTOM_RIGHT = 5

        // MODE_DRAG moves the handled sticker, MODE_ICON forwards events to the touched icon, and
        // MODE_NONE ignores moves.
        private const val MODE_NONE = 0
        private const val MODE_DRAG = 1
        private const val MODE_ICON = 2
    }
}
