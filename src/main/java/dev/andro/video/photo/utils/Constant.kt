package dev.andro.video.photo.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.widget.Toast

import dev.andro.video.photo.classes.SelectedPhotos

import java.io.File
import java.util.Locale

/**
 * App-wide names, small helpers, and the state the screens hand to each other (edit or photo
 * mode, the text sticker being edited, the bitmaps for the free crop, the timed photos and their
 * rendered PNGs).
 */
object Constant {

    // The app folder's name; My work lists the videos whose path contains it.
    const val APP_MAIN_FOLDER = "VideoPePhoto"

    // Hidden working folders under outputPath
    const val TEMP_APP_CROP = "/.crop"
    const val TEMP_APP_MULTIIMAGES = "/.multiimages"
    const val TEMP_APP_TRIM = "/.trim"
    const val TEMP_IMAGE_FILE_NAME = "temp_photo.jpg"

    // Intent extras
    const val EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH"
    const val EXTRA_TRIM_VIDEO_PATH = "EXTRA_TRIM_VIDEO_PATH"
    const val EXTRA_ALBUM_NAME = "EXTRA_ALBUM_NAME"

    // Type tag handed to FFMpegCallback.onSuccess
    const val TYPE_VIDEO = "video"

    /**
     * The app folder on external storage, without a trailing slash. Read on every use, so it
     * follows the storage directory if that changes.
     */
    val outputPath: String
        get() = Environment.getExternalStorageDirectory().absolutePath + "/" + APP_MAIN_FOLDER

    // True for "Edit video", false for "Add images"
    var selectEditVideo = false
    // True when the viewer was opened from My work
    var myworkclick = false
    // 0 while a new text sticker is typed, 1 while an existing one is edited
    var sticker_value = 0
    var sticker_text: String? = ""
    // Image picked for the free crop, and the cut-out it gives
    var selected_bitmap: Bitmap? = null
    var free_cropped_bitmap: Bitmap? = null
    // Timed photos and the PNG rendered for each, at the same index, for MultiPhotoMerger
    var photostickerlist: ArrayList<SelectedPhotos> = ArrayList()
    var stickerPngPaths: ArrayList<String> = ArrayList()

    /**
     * Milliseconds as "mm:ss", with the hours in front from one hour on: 0 gives "00:00", 75000
     * gives "01:15", 3723000 gives "1:02:03".
     */
    fun ConvertMilisecondToTime(milliseconds: Int): String {
        val totalSeconds = milliseconds.toLong() / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }

    fun ShowErrorToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    fun scaleBitmap(bitmap: Bitmap?, width: Int, height: Int): Bitmap? {
        return BitmapUtil.scaleBitmap(bitmap, width, height)
    }

    fun saveBitmapNoCompression(bitmap: Bitmap?, path: String) {
        BitmapUtil.saveBitmapNoCompression(null, bitmap, path)
    }

    // Makes the folder if needed and returns the file in it
    fun getConvertedFile(folder: String, fileName: String): File {
        val dir = File(folder)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File(dir, fileName)
    }

    // Asks the media scanner to index one new file, so the gallery and My work see it
    fun notifyMediaScannerService(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }

    // Asks for the app folder to be scanned again
    @Suppress("DEPRECATION")
    fun resetExternalStorageMedia(context: Context) {
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(outputPath)))
        context.sendBroadcast(intent)
    }
}
