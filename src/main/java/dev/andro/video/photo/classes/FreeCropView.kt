/*
 * Lets the user trace a free-form closed outline over a bitmap by touch and draws it as a dashed,
 * shadowed white line. onTouch appends touch points to a list and closes the loop in one of two
 * ways: when the finger comes back near the start, or when it lifts after enough points. onDraw
 * turns the points into a Path. The bitmap, points, last path and scale live in the companion
 * object, so every instance shares them.
 */
package dev.andro.video.photo.classes

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.os.Build
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup

import dev.andro.video.photo.utils.ScaleGestureListener

class FreeCropView(internal var context: Context, bitmap: Bitmap?) : View(context), View.OnTouchListener {

    var booleanValue = false
        internal set
    internal var mValue = 0
    internal var mfirstpoint: Point? = null
    internal var mlastpoint: Point? = null
    internal var oPoint: Point? = null
    internal var pPoint: Point? = null
    internal var num = 2
    /**
     * True while points are still being collected; once the outline closes it turns false, and
     * further touches only trigger redraws.
     */
    internal var flgPathDraw = true
    internal var mainPaint: Paint = Paint()
    internal var bit_width: Int
    internal var bit_height: Int
    internal var display_Width: Int
    internal var display_height: Int
    internal var widthGap = 0
    internal var heightGap = 0
    private val mPaint: Paint

    internal var layoutParam: ViewGroup.LayoutParams
    /**
     * False until the first point is recorded; that point is then kept as mfirstpoint.
     */
    internal var isTouch: Boolean
    private val scale_gesture: ScaleGestureDetector

    init {
        main_bit = bitmap!!
        bit_width = bitmap.width
        bit_height = bitmap.height
        println("img_width" + bit_width + "img_height" + bit_height)
        display_Width = resources.displayMetrics.widthPixels
        display_height = resources.displayMetrics.heightPixels
        // widthGap and heightGap hold the gap between the bitmap and the screen size, and stay 0
        // when the bitmap is larger.
        if (bit_width <= display_Width) {
            widthGap = display_Width - bit_width
        }

        if (bit_height <= display_height) {
            heightGap = display_height - bit_height
        }
        isFocusable = true
        setFocusableInTouchMode(true)
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mPaint.style = Paint.Style.STROKE
        val dashIntervals = floatArrayOf(10f, 20f)
        mPaint.pathEffect = DashPathEffect(dashIntervals, 5f)
        mPaint.setStrokeWidth(5f)
        mPaint.color = Color.WHITE
        // With hardware acceleration, older platform versions draw setShadowLayer shadows only for
        // text, so a software layer lets the outline's shadow show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, mPaint)
        }
        mPaint.setShadowLayer(5.5f, 6f, 6f, -0x80000000)
        this.layoutParam = ViewGroup.LayoutParams(bitmap.width, bitmap.height)
        setOnTouchListener(this)
        // mPoint is shared, so a new view discards points left by an earlier one; mpath and
        // main_bit are not reset here.
        mPoint = ArrayList()
        isTouch = false
        scale_gesture = ScaleGestureDetector(this.context, ScaleGestureListener(this))
    }

    private fun TouchPath(point2: Point, point: Point): Boolean {
        if (point.x - 3 < point2.x && point2.x < point.x + 3 && point.y - 3 < point2.y && point2.y < point.y + 3) {
            return mPoint.size >= 10
        }
        return false
    }

    public override fun onDraw(canvas: Canvas) {
        // Scaling the canvas first applies scaleValue to both the bitmap and the outline.
        canvas.scale(scaleValue, scaleValue)
        canvas.drawBitmap(main_bit, 0f, 0f, null)
        val path = Path()
        var isFirst = true
        var i = 0
        // Points are read in pairs. Index 0 starts the path, and each even index i below the last
        // is a quad control point ending at i+1. A final even index is joined with a straight
        // line. Five points give moveTo(p0), quadTo(p2, p3), lineTo(p4), so p1 is not drawn.
        while (i < mPoint.size) {
            val point = mPoint[i]
            if (isFirst) {
                path.moveTo(point.x.toFloat(), point.y.toFloat())
                isFirst = false
            } else if (i < mPoint.size - 1) {
                val nextPoint = mPoint[i + 1]
                path.quadTo(point.x.toFloat(), point.y.toFloat(), nextPoint.x.toFloat(), nextPoint.y.toFloat())
            } else {
                mlastpoint = mPoint[i]
                path.lineTo(point.x.toFloat(), point.y.toFloat())
            }
            i += 2
        }
        canvas.drawPath(path, mPaint)
        // Only the path of the latest redraw is kept.
        mpath.clear()
        mpath.add(path)
    }

    /**
     * Down, move and up events all reach here, so each one adds a point while collecting.
     * Returning true keeps the gesture's later events coming to this view.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        val touchPoint = Point()
        touchPoint.x = motionEvent.x.toInt()
        touchPoint.y = motionEvent.y.toInt()

        if (flgPathDraw) {
            if (isTouch) {
                // Once at least 10 points exist, touching within 3 px of the start appends the
                // start point again. This closes the outline and ends collection.
                if (comparepoint(mfirstpoint!!, touchPoint)) {
                    mPoint.add(mfirstpoint!!)
                    flgPathDraw = false

                } else {
                    mPoint.add(touchPoint)
                }
            } else {
                mPoint.add(touchPoint)
            }
            if (!isTouch) {
                mfirstpoint = touchPoint
                isTouch = true
            }
        }
        invalidate()
        Log.e("Hi  ==>", "Size: "+touchPoint.x +" "+touchPoint.y)
        // Lifting the finger with more than 12 points, away from the start, closes the outline by
        // joining back to the first point.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            mlastpoint = touchPoint
            if (flgPathDraw && mPoint.size > 12) {

                if (!comparepoint(mfirstpoint!!, mlastpoint!!)) {
                    flgPathDraw = false
                    mPoint.add(mfirstpoint!!)
                }
            }
        }
        return true
    }

    // True when pPoint lies within 3 px of lastPoint and at least 10 points have been drawn
    private fun comparepoint(pPoint: Point, lastPoint: Point): Boolean {

        // The bounds are strict: with a start of (100,100), (102,98) matches but (103,100) does
        // not.
        return ((lastPoint.x - 3 < pPoint.x && pPoint.x < lastPoint.x + 3) && (
                lastPoint.y - 3 < pPoint.y &&
                        pPoint.y < lastPoint.y + 3)
                && mPoint.size >= 10)

    }

    /**
     * Static state shared by every instance: main_bit is the bitmap drawn, mPoint the traced
     * points, mpath the last drawn outline, scaleValue the canvas scale.
     */
    companion object {
        var mPoint: MutableList<Point> = ArrayList()
        var main_bit: Bitmap? = null
        var mpath:MutableList<Path> = ArrayList()
        var isCrop = true
        var scaleValue = 1.0f
    }
}
