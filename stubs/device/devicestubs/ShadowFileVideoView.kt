// Stands in for the device's VideoView playback: once a video is set, a MediaPlayer (see
// ShadowFileMediaPlayer) is prepared on the real file and the OnPreparedListener is called from the
// main looper; start/pause/seekTo/position/duration then go to that player. Extends Robolectric's
// ShadowVideoView, so shadowOf(videoView) and its getters keep working.
package devicestubs

import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.VideoView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowVideoView

@Implements(VideoView::class)
class ShadowFileVideoView : ShadowVideoView() {
    private var player: MediaPlayer? = null
    private var prepared = false

    @Implementation
    override fun setVideoPath(path: String) {
        super.setVideoPath(path)
        open(Uri.parse(path))
    }

    @Implementation
    override fun setVideoURI(uri: Uri) {
        super.setVideoURI(uri)
        open(uri)
    }

    @Implementation
    protected fun setVideoURI(uri: Uri, headers: Map<String, String>?) = setVideoURI(uri)

    private fun open(uri: Uri) {
        close()
        val mp = MediaPlayer()
        player = mp
        val ok = try {
            mp.setDataSource(realView.context, uri)
            mp.prepare()
            true
        } catch (e: Exception) {
            false
        }
        mp.setOnCompletionListener { onCompletionListener?.onCompletion(it) }
        // A device prepares asynchronously; the listeners run from the main looper.
        Handler(Looper.getMainLooper()).post {
            if (player !== mp) return@post
            if (!ok) {
                onErrorListener?.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
                return@post
            }
            prepared = true
            setDuration(mp.duration)
            val seek = super.getCurrentPosition()
            if (seek > 0) mp.seekTo(seek)
            onPreparedListener?.onPrepared(mp)
            if (super.isPlaying()) mp.start()
        }
    }

    private fun close() {
        player?.release()
        player = null
        prepared = false
        setDuration(0)
    }

    @Implementation
    override fun start() {
        super.start()
        if (prepared) player?.start()
    }

    @Implementation
    override fun pause() {
        super.pause()
        if (prepared) player?.pause()
    }

    @Implementation
    override fun stopPlayback() {
        super.stopPlayback()
        close()
    }

    @Implementation
    override fun seekTo(msec: Int) {
        super.seekTo(msec)
        if (prepared) player?.seekTo(msec)
    }

    @Implementation
    override fun isPlaying(): Boolean = if (prepared) player?.isPlaying == true else super.isPlaying()

    @Implementation
    override fun getCurrentPosition(): Int = if (prepared) player?.currentPosition ?: 0 else super.getCurrentPosition()

    @Implementation
    override fun getDuration(): Int = if (prepared) super.getDuration() else -1
}
