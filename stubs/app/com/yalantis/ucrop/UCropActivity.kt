// Replacement for uCrop's crop screen, built in code (no XML resources): shows the source image
// and a "Done" button; Done writes the image, scaled to fit the max result size when one was given,
// to the destination (PNG when its name ends in .png, else JPEG) and answers RESULT_OK.
// Declared in the app's manifest; it needs an AppCompat theme (the application's is enough).
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class UCropActivity : AppCompatActivity() {

    private var source: Uri? = null
    private var destination: Uri? = null

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)
        destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL

        val bar = LinearLayout(this)
        bar.orientation = LinearLayout.HORIZONTAL
        bar.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        if (intent.hasExtra(UCrop.EXTRA_TOOL_BAR_COLOR)) {
            bar.setBackgroundColor(intent.getIntExtra(UCrop.EXTRA_TOOL_BAR_COLOR, 0))
        }
        if (intent.hasExtra(UCrop.EXTRA_STATUS_BAR_COLOR)) {
            window.statusBarColor = intent.getIntExtra(UCrop.EXTRA_STATUS_BAR_COLOR, 0)
        }

        val done = Button(this)
        done.text = "Done"
        if (intent.hasExtra(UCrop.EXTRA_UCROP_COLOR_WIDGET_ACTIVE)) {
            done.setTextColor(intent.getIntExtra(UCrop.EXTRA_UCROP_COLOR_WIDGET_ACTIVE, 0))
        }
        done.setOnClickListener { onDone() }
        bar.addView(done, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val image = ImageView(this)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        image.adjustViewBounds = true
        try {
            source?.let { image.setImageBitmap(decode(it, PREVIEW_SIZE)) }
        } catch (e: Exception) {
            // No preview; Done reports the error.
        }

        root.addView(bar, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
    }

    private fun onDone() {
        try {
            val src = source ?: throw IllegalArgumentException("No input Uri")
            val dst = destination ?: throw IllegalArgumentException("No output Uri")
            // The image is decoded as stored, with no turn for its EXIF orientation, unlike uCrop,
            // which rotates the image to match it.
            val decoded = decode(src, 0) ?: throw IOException("Cannot decode $src")
            val result = fitWithin(decoded,
                intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0),
                intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0))
            // The format follows the destination's name here, while uCrop takes it from its
            // compression-format option, which is JPEG at quality 90 unless set, whatever the
            // name.
            val png = (dst.lastPathSegment ?: "").endsWith(".png", ignoreCase = true)
            openOutput(dst).use { out ->
                val written = if (png) {
                    result.compress(Bitmap.CompressFormat.PNG, 100, out)
                } else {
                    result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
                }
                if (!written) throw IOException("Cannot write $dst")
            }
            // Only the output Uri is returned, while uCrop's answer also carries the crop's aspect
            // ratio, size and offset.
            setResult(Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, dst))
        } catch (e: Exception) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }

    /** Decodes [uri]; with [maxSide] > 0 it is subsampled by powers of two down towards that side. */
    private fun decode(uri: Uri, maxSide: Int): Bitmap? {
        val options = BitmapFactory.Options()
        if (maxSide > 0) {
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            while (bounds.outWidth / (sample * 2) >= maxSide || bounds.outHeight / (sample * 2) >= maxSide) {
                sample *= 2
            }
            options.inSampleSize = sample
        }
        return contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }

    private fun fitWithin(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        if (maxWidth <= 0 || maxHeight <= 0) return bitmap
        if (bitmap.width <= maxWidth && bitmap.height <= maxHeight) return bitmap
        val scale = minOf(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        val width = maxOf(1, Math.round(bitmap.width * scale))
        val height = maxOf(1, Math.round(bitmap.height * scale))
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    private fun openOutput(uri: Uri): OutputStream {
        if (uri.scheme == null || uri.scheme == "file") {
            val file = File(uri.path ?: throw IOException("No path in $uri"))
            file.parentFile?.mkdirs()
            return FileOutputStream(file)
        }
        return contentResolver.openOutputStream(uri) ?: throw IOException("Cannot open $uri")
    }

    private companion object {
        const val PREVIEW_SIZE = 1024
        const val JPEG_QUALITY = 90
    }
}
