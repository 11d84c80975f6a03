// Replacement for SmartImagePicker (not served by the registry): receives the picked image's Uri.
package com.myhexaville.smartimagepicker

import android.net.Uri

fun interface OnImagePickedListener {
    fun onImagePicked(imageUri: Uri)
}
