// Replacement for SmartImagePicker (not served by the registry): starts the camera (into a file of
// the app) or the gallery for a result, and hands the image's Uri to the listener from
// handleActivityResult.
package com.myhexaville.smartimagepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import java.io.File

class ImagePicker(
    private val activity: Activity,
    private val fragment: Fragment?,
    private val listener: OnImagePickedListener
) {

    private var cameraFile: File? = null

    /** ACTION_IMAGE_CAPTURE writing into a new file under the app's external (else cache) pictures. */
    fun openCamera() {
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: activity.cacheDir
        dir.mkdirs()
        val file = File(dir, "camera_" + System.currentTimeMillis() + ".jpg")
        cameraFile = file
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
        start(intent, CAMERA_REQUEST_CODE)
    }

    /** ACTION_PICK of an image from the gallery (the camera is never offered alongside). */
    fun choosePicture(includeCamera: Boolean) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        start(intent, GALLERY_REQUEST_CODE)
    }

    /** Passes the picked image to the listener; other requests and cancellations are ignored. */
    fun handleActivityResult(resultCode: Int, requestCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            CAMERA_REQUEST_CODE -> {
                val file = cameraFile
                if (file != null && file.length() > 0) {
                    listener.onImagePicked(Uri.fromFile(file))
                }
            }
            GALLERY_REQUEST_CODE -> data?.data?.let { listener.onImagePicked(it) }
        }
    }

    @Suppress("DEPRECATION")
    private fun start(intent: Intent, requestCode: Int) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode)
        } else {
            activity.startActivityForResult(intent, requestCode)
        }
    }

    companion object {
        const val CAMERA_REQUEST_CODE = 4001
        const val GALLERY_REQUEST_CODE = 4002
    }
}
