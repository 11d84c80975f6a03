// Stands in for the device's MediaPlayer decoder: keeps Robolectric's ShadowMediaPlayer (states,
// callbacks, playback clock) and feeds it the real file's duration and video size from ffprobe.
package devicestubs

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpCookie

@Implements(MediaPlayer::class)
class ShadowFileMediaPlayer : ShadowMediaPlayer() {
    private var info: DeviceMedia.Info? = null

    /** Registers the probed file under the DataSource Robolectric's shadow will look up. */
    private fun register(dataSource: DataSource, path: String?) {
        if (path == null || !File(path).isFile) throw FileNotFoundException("$path")
        val probed = DeviceMedia.probe(path) ?: throw IOException("setDataSource failed: $path is not playable")
        addMediaInfo(dataSource, MediaInfo(probed.durationMs.toInt(), 0))
        info = probed
    }

    @Implementation
    override fun setDataSource(path: String) {
        register(DataSource.toDataSource(path), DeviceMedia.pathOf(null, path))
        super.setDataSource(path)
    }

    @Implementation
    override fun setDataSource(
        context: Context, uri: Uri, headers: MutableMap<String, String>?, cookies: MutableList<HttpCookie>?
    ) {
        register(DataSource.toDataSource(context, uri, headers, cookies), DeviceMedia.pathOf(context, uri))
        super.setDataSource(context, uri, headers, cookies)
    }

    /** A device reports a pending seek's target as the position. */
    @Implementation
    override fun getCurrentPosition(): Int = if (pendingSeek >= 0) pendingSeek else super.getCurrentPosition()

    /** A device reports the displayed size: width and height swap for a 90/270 rotation. */
    @Implementation
    override fun getVideoWidth(): Int = info?.let { if (it.rotation % 180 == 0) it.width else it.height } ?: 0

    @Implementation
    override fun getVideoHeight(): Int = info?.let { if (it.rotation % 180 == 0) it.height else it.width } ?: 0
}
