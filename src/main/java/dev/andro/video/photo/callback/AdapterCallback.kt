package dev.andro.video.photo.callback

import dev.andro.video.photo.classes.SelectedPhotos

/**
 * Hands the photo list back to the screen after a row's time window has changed.
 */
interface AdapterCallback {
    fun onChangeCallback(updateArray: ArrayList<SelectedPhotos>)
}
