package dev.andro.video.photo.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Bitmap helpers for the overlay images that FFmpeg reads: combine two layers, scale a layer to
 * the video's pixel size, and write it as a lossless PNG.
 */
object BitmapUtil {

    private const val TAG = "BitmapUtil"

    // Draws top over bottom into a new bitmap of bottom's size; neither input is changed.
    fun overlay(bottom: Bitmap, top: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(bottom.width, bottom.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(bottom, 0f, 0f, null)
        canvas.drawBitmap(top, 0f, 0f, null)
        return result
    }

    /**
     * Writes the bitmap as PNG (lossless, so the transparency FFmpeg overlays with is kept) and
     * makes the parent folders first. A null bitmap writes nothing. The context is not needed for
     * the write; Constant passes none.
     */
    fun saveBitmapNoCompression(context: Context?, bitmap: Bitmap?, path: String) {
        if (bitmap == null) {
            Log.e(TAG, "No bitmap to save to $path")
            return
        }
        val file = File(path)
        file.parentFile?.mkdirs()
        try {
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Scales to width x height. A null bitmap gives null, and a size that is not positive (the
     * video size could not be read) leaves the bitmap as it is.
     */
    fun scaleBitmap(bitmap: Bitmap?, width: Int, height: Int): Bitmap? {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }
}
