// Stands in for the device's MediaMetadataRetriever: metadata from ffprobe and frames that ffmpeg
// extracts from the real file (replaces Robolectric's ShadowMediaMetadataRetriever, which only
// answers registered fake data).
package devicestubs

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaMetadataRetriever.BitmapParams
import android.net.Uri
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.FileDescriptor
import java.nio.file.Files
import java.nio.file.Paths

@Implements(MediaMetadataRetriever::class)
class ShadowFileMediaMetadataRetriever {
    private var path: String? = null
    private var info: DeviceMedia.Info? = null

    private fun open(path: String?) {
        val probed = path?.let { DeviceMedia.probe(it) }
            ?: throw IllegalArgumentException("setDataSource failed: $path")
        this.path = path
        info = probed
    }

    @Implementation
    protected fun setDataSource(path: String) = open(DeviceMedia.pathOf(null, path))

    @Implementation
    protected fun setDataSource(uri: String, headers: Map<String, String>?) = open(DeviceMedia.pathOf(null, uri))

    @Implementation
    protected fun setDataSource(context: Context, uri: Uri) = open(DeviceMedia.pathOf(context, uri))

    /** Glide's video thumbnails hand over an open file's descriptor; /proc names the file behind it. */
    @Implementation
    protected fun setDataSource(fd: FileDescriptor, offset: Long, length: Long) = open(
        try {
            val field = FileDescriptor::class.java.getDeclaredField("fd").apply { isAccessible = true }
            Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString()
        } catch (e: Exception) {
            null
        }
    )

    /** The native lookup behind extractMetadata. */
    @Implementation
    protected fun nativeExtractMetadata(keyCode: Int): String? {
        val i = info ?: return null
        val video = i.hasVideo
        return when (keyCode) {
            MediaMetadataRetriever.METADATA_KEY_DURATION -> i.durationMs.toString()
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH -> if (video) i.width.toString() else null
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT -> if (video) i.height.toString() else null
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION -> if (video) i.rotation.toString() else null
            MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO -> if (video) "yes" else null
            MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO -> if (i.hasAudio) "yes" else null
            MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT -> i.frameCount?.toString()
            MediaMetadataRetriever.METADATA_KEY_MIMETYPE -> i.mimeType
            MediaMetadataRetriever.METADATA_KEY_BITRATE -> i.bitrate?.toString()
            MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS -> i.tracks.toString()
            MediaMetadataRetriever.METADATA_KEY_TITLE -> i.title
            else -> null
        }
    }

    /**
     * The native call behind getFrameAtTime(..) and getScaledFrameAtTime(..) (dst -1 = unscaled).
     * Gives the exact frame at timeUs whatever the option (a device gives a sync frame for *_SYNC);
     * a scaled frame keeps the aspect ratio inside dstWidth x dstHeight, as on a device.
     */
    @Implementation
    protected fun _getFrameAtTime(timeUs: Long, option: Int, dstWidth: Int, dstHeight: Int, params: BitmapParams?): Bitmap? {
        val frame = path?.let { DeviceMedia.frame(it, timeUs) } ?: return null
        if (dstWidth <= 0 || dstHeight <= 0) return frame
        val scale = minOf(dstWidth.toFloat() / frame.width, dstHeight.toFloat() / frame.height)
        val w = maxOf(1, Math.round(frame.width * scale))
        val h = maxOf(1, Math.round(frame.height * scale))
        return Bitmap.createScaledBitmap(frame, w, h, true)
    }

    @Implementation
    protected fun getEmbeddedPicture(picType: Int): ByteArray? = null

    @Implementation
    protected fun release() {
        path = null
        info = null
    }
}
