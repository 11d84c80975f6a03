/*
 * Listener contract for an FFmpeg job's success, failure, unavailability, progress text and
 * completion.
 */
package dev.andro.video.photo.callback

import java.io.File

interface FFMpegCallback {
    fun onSuccess(convertedFile: File, type: String)
    fun onFailure(error: Exception)
    fun onNotAvailable(error: Exception)
    fun onProgress(progress: String)
    fun onFinish()
}
