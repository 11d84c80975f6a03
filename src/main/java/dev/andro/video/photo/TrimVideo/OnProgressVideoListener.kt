package dev.andro.video.photo.TrimVideo

/** Told the playback position: time and max in milliseconds, scale in percent of max. */
interface OnProgressVideoListener {
    fun updateProgress(time: Int, max: Int, scale: Float)
}
