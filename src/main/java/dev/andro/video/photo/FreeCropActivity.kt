/*
 * Lets the user cut a shape out of Constant.selected_bitmap and adds the result as a sticker to
 * VideoEditorActivity.stickerview. onCreate scales the bitmap to fit the screen and places it in a
 * FreeCropView sized to match; rotate and reset rebuild that view. On done, the points in
 * FreeCropView.mPoint become a blurred mask that keeps either the inside or the outside of the
 * traced shape. A background task then trims the transparent borders, and SaveImage hands
 * Constant.free_cropped_bitmap to the sticker view before the activity finishes. With no traced
 * points, the whole scaled bitmap is used.
 */
package dev.andro.video.photo

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.kaopiz.kprogresshud.KProgressHUD
import dev.andro.video.photo.classes.FreeCropView
import dev.andro.video.photo.sticker.DrawableSticker
import dev.andro.video.photo.utils.Constant

class FreeCropActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Set to 90 on each rotate tap, so every tap turns mBitmap a further quarter turn rather than
     * to a fixed angle.
     */
    internal var angle: Int = 0
    private var crop_it: RelativeLayout? = null
    private var reset: RelativeLayout? = null
    private var done: RelativeLayout? = null
    private var closeView: RelativeLayout? = null
    private var CloseView: ImageView? = null
    private var freeCropView: FreeCropView? = null

    /**
     * Working bitmap, scaled in onCreate and replaced on each rotation; all crop points and masks
     * are in its pixel space.
     */
    private var mBitmap: Bitmap? = null
    private var main_image: ImageView? = null

    private var rotate: RelativeLayout? = null
    var hud: KProgressHUD? = null
    private var rootRelative: RelativeLayout? = null

    private var display_height = 0
    private var display_width = 0
    /**
     * Target size for the scaled bitmap, computed by the loops in onCreate.
     */
    private var bit_width: Int = 0
    private var bit_height: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_free_crop)
        activity_free_crop = this@FreeCropActivity
        mBitmap = Constant.selected_bitmap

        setview()

        bit_width = mBitmap!!.width
        bit_height = mBitmap!!.height

        val display = resources.displayMetrics
        display_width = display.widthPixels
        display_height = display.heightPixels

        val density = resources.displayMetrics.density
        // The fit limit is the screen size less one density unit of width and 60 dp of height.
        val maxWidth = display_width - density.toInt()
        val maxHeight = display_height - (60 * density).toInt()

        // Small images grow in 10% steps while the next step still fits the limits. Example:
        // 500x400 with limits 1077x1740 goes 550x440, 605x484, and so on to 972x777, then
        // 1069x854, and stops because 1175 would pass 1077.
        if (bit_width < maxWidth && bit_height < maxHeight) {
            while ((1.1 * bit_width).toInt() <= maxWidth && (1.1 * bit_height).toInt() <= maxHeight) {
                bit_width = (1.1 * bit_width).toInt()
                bit_height = (1.1 * bit_height).toInt()
                println("mImageWidth" + bit_width + "mImageHeight" + bit_height)
            }
            mBitmap = Bitmap.createScaledBitmap(mBitmap!!, bit_width, bit_height, true)
            println("mImageWidth" + bit_width + "mImageHeight" + bit_height)
        } else {
            // Larger images shrink in 10% steps until both sides fit. For example, 2000x1500 with
            // limits 1077x1740 ends at 1062x795. Truncating with toInt at each step lets the
            // aspect ratio drift slightly.
            while (bit_width > maxWidth || bit_height > maxHeight) {
                bit_width = (0.9 * bit_width).toInt()
                bit_height = (0.9 * bit_height).toInt()
                println("mImageWidth" + bit_width + "mImageHeight" + bit_height)
            }
            mBitmap = Bitmap.createScaledBitmap(mBitmap!!, bit_width, bit_height, true)
            println("mImageWidth" + bit_width + "mImageHeight" + bit_height)
        }
        // Must run after scaling so that crop_it and FreeCropView take the final bitmap size.
        resetLayout()
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Please wait")
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
    }

    /**
     * crop_it gets no listener; it only hosts the FreeCropView that resetLayout adds.
     */
    private fun setview() {
        crop_it = findViewById(R.id.crop_it)

        reset = findViewById(R.id.reset)
        reset!!.setOnClickListener(this)

        done = findViewById(R.id.done)
        done!!.setOnClickListener(this)

        closeView = findViewById(R.id.closeView)
        closeView!!.setOnClickListener(this)
        CloseView = findViewById(R.id.CloseView)

        main_image = findViewById(R.id.main_image)

        rotate = findViewById(R.id.rotate)
        rotate!!.setOnClickListener(this)

        rootRelative = findViewById(R.id.rootRelative)

        rootRelative!!.visibility = View.VISIBLE
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.rotate -> {
                angle = 90
                // A 90 degree turn swaps width and height, so resetLayout resizes the crop area to
                // the rotated bitmap.
                mBitmap = rotateBitmap(mBitmap, angle.toFloat())
                main_image!!.setImageBitmap(null)
                resetLayout()
            }
            R.id.reset -> {
                main_image!!.setImageBitmap(null)
                resetLayout()
            }
            R.id.done -> try {

                rootRelative!!.visibility = View.VISIBLE
                // With no traced points there is nothing to mask, so the whole bitmap becomes the
                // result and both cropping and trimming are skipped.
                if (FreeCropView.mPoint.size == 0) {
                    Constant.free_cropped_bitmap = mBitmap
                    SaveImage()
                } else {
                    // isCrop chooses whether the inside (true) or the outside (false) of the
                    // traced shape is kept.
                    val keepInside = FreeCropView.isCrop
                    println("boolean_value$keepInside")
                    ImageCrop(keepInside)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.i("FreeCropError:", "" + e.toString())
            }
            R.id.closeView -> closeView!!.visibility = View.GONE
        }
    }

    /**
     * Returns a new rotated, filtered copy; bitmap must be non-null.
     */
    fun rotateBitmap(bitmap: Bitmap?, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * The 100 ms post lets the progress indicator appear before the sticker is added on the main
     * thread. Afterwards onBackPressed finishes the activity.
     */
    private fun SaveImage() {
        hud!!.show()
        val handler = Handler()
        handler.postDelayed({
            if (Constant.free_cropped_bitmap != null) {
                val drawableSticker = DrawableSticker(BitmapDrawable(resources, Constant.free_cropped_bitmap))
                // Relies on VideoEditorActivity having already set its stickerview.
                VideoEditorActivity.stickerview!!.addSticker(drawableSticker)

                main_image!!.setImageBitmap(null)
                resetLayout()

            }
            hud!!.dismiss()
            onBackPressed()
        }, 100)
    }

    /**
     * Builds the result in a blank bitmap of the same size and config. The traced path is filled
     * first as a mask, then mBitmap is composited over it.
     */
    fun ImageCrop(keepInside: Boolean) {
        println("ImageCrop=-=-=-=-=-")
        var cropped = Bitmap.createBitmap(mBitmap!!.width, mBitmap!!.height, mBitmap!!.config)
        val canvas = Canvas(cropped)
        val paint = Paint()
        // The 40 px blur softens the mask edge, so the cut-out fades out instead of ending on a
        // hard line.
        paint.maskFilter = BlurMaskFilter(40f, BlurMaskFilter.Blur.NORMAL)
        paint.isAntiAlias = true
        val path = Path()
        // Points are used directly as mBitmap pixel coordinates; the path starts at the first (done
        // calls this only with traced points).
        path.moveTo(FreeCropView.mPoint[0].x.toFloat(), FreeCropView.mPoint[0].y.toFloat())
        for (i in 0 until FreeCropView.mPoint.size) {
            path.lineTo(FreeCropView.mPoint[i].x.toFloat(), FreeCropView.mPoint[i].y.toFloat())
        }
        println("points" + FreeCropView.mPoint.size)
        canvas.drawPath(path, paint)
        // SRC_IN keeps mBitmap pixels only where the mask was drawn; SRC_OUT keeps them only where
        // it was not.
        if (keepInside)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        else
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        canvas.drawBitmap(mBitmap!!, 0f, 0f, paint)
        main_image!!.setImageBitmap(cropped)
        Constant.free_cropped_bitmap = cropped
        // Trimming runs off the main thread; it reads and replaces the
        // Constant.free_cropped_bitmap set just above.
        TrimBitmap().execute()

    }

    /**
     * Shows the HUD, trims in the background, then dismisses the HUD and calls SaveImage, which
     * shows it again for its delayed step.
     */
    inner class TrimBitmap : AsyncTask<Void, Void, Boolean>() {
        override fun onPreExecute() {
            hud!!.show()
        }

        override fun doInBackground(vararg params: Void): Boolean? {
            if (Constant.free_cropped_bitmap != null) {
                Constant.free_cropped_bitmap =
                    createTrimmedBitmap(Constant.free_cropped_bitmap!!)
            }
            return true
        }

        override fun onPostExecute(result: Boolean?) {
            hud!!.dismiss()
            SaveImage()
        }
    }

    /**
     * Reads every pixel once with getPixel, width times height calls, to find the bounds of the
     * non-transparent content, then returns the sub-bitmap inside those bounds.
     */
    fun createTrimmedBitmap(bmp: Bitmap): Bitmap {
        val imgHeight = bmp.height
        val imgWidth = bmp.width
        // left/top are offsets from the start; right/bottom are distances from the far edges
        var top = imgHeight
        var bottom = imgHeight
        var left = imgWidth
        var right = imgWidth

        // A content pixel can only lower the four values. Afterwards left and top are the first
        // content column and row, and right and bottom are the image size minus the last content
        // column and row. Example: in a 100 px wide image with content in columns 10 to 89, left
        // is 10 and right is 11, which keeps 100 - 10 - 11 + 1 = 80 columns. An image with no
        // content is returned as it is.
        for (x in 0 until imgWidth) {
            for (y in 0 until imgHeight) {
                if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                    if (x < left) left = x
                    if (imgWidth - x < right) right = imgWidth - x
                    if (y < top) top = y
                    if (imgHeight - y < bottom) bottom = imgHeight - y
                }
            }
        }

        Log.d("FreeCropActivity", "left:$left right:$right top:$top bottom:$bottom")
        if (left == imgWidth) return bmp
        return Bitmap.createBitmap(
            bmp, left, top,
            imgWidth - left - right + 1, imgHeight - top - bottom + 1
        )
    }

    /**
     * Sizes crop_it to mBitmap's pixel size, then puts a new FreeCropView built on the current
     * bitmap in place of the earlier one.
     */
    private fun resetLayout() {
        val rl = crop_it!!.layoutParams as RelativeLayout.LayoutParams
        rl.height = mBitmap!!.height
        rl.width = mBitmap!!.width
        crop_it!!.layoutParams = rl
        freeCropView = FreeCropView(this, mBitmap!!)
        crop_it!!.removeAllViews()
        crop_it!!.addView(freeCropView)
    }

    /**
     * Reached both from the system back action and from SaveImage.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        BackScreen()
    }

    override fun onDestroy() {
        if (activity_free_crop === this) activity_free_crop = null
        super.onDestroy()
    }

    private fun BackScreen() {
        finish()

    }


    companion object {
        /**
         * Set to the live instance in onCreate so that other code can reach this activity, and
         * cleared when it is destroyed.
         */
        var activity_free_crop: FreeCropActivity? = null
    }
}
