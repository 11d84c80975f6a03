// Replacement for the bravobit FFmpeg-Android library (not served by the registry): the callbacks
// of one ffmpeg run, all delivered on the main thread.
package nl.bravobit.ffmpeg

open class ExecuteBinaryResponseHandler {

    /** Before ffmpeg starts. */
    open fun onStart() {}

    /** One line of ffmpeg's output (its log, stderr merged into stdout). */
    open fun onProgress(message: String?) {}

    /** ffmpeg exited with 0; [message] is its whole output. */
    open fun onSuccess(message: String?) {}

    /** ffmpeg exited with another code or could not be started; [message] is its output. */
    open fun onFailure(message: String?) {}

    /** After onSuccess or onFailure. */
    open fun onFinish() {}
}
