// Stands in for the device's media decoder: what the shadows and MediaStoreProvider know about a
// video comes from ffprobe and ffmpeg (ProcessBuilder) run on the real file.
package devicestubs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import org.json.JSONObject
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

object DeviceMedia {
    /** What ffprobe says about one file; width/height are the stored (unrotated) frame size. */
    class Info(
        val durationMs: Long, val width: Int, val height: Int, val rotation: Int,
        val hasVideo: Boolean, val hasAudio: Boolean, val bitrate: Long?, val tracks: Int,
        val frameCount: Long?, val title: String?, val mimeType: String
    )

    private val cache = HashMap<String, Pair<String, Info?>>()

    fun mimeOf(path: String): String = when (File(path).extension.lowercase()) {
        "3gp" -> "video/3gpp"
        "mkv" -> "video/x-matroska"
        "webm" -> "video/webm"
        "mov" -> "video/quicktime"
        else -> "video/mp4"
    }

    /** ffprobe on the file, or null when it is missing or not a media file. Cached per size/mtime. */
    @Synchronized
    fun probe(path: String): Info? {
        val f = File(path)
        if (!f.isFile) return null
        val stamp = "${f.length()}:${f.lastModified()}"
        cache[path]?.let { if (it.first == stamp) return it.second }
        val info = try {
            parse(run("ffprobe", "-v", "error", "-print_format", "json", "-show_format", "-show_streams", path), path)
        } catch (e: Exception) {
            null
        }
        cache[path] = Pair(stamp, info)
        return info
    }

    private fun parse(json: String?, path: String): Info? {
        if (json == null) return null
        val root = JSONObject(json)
        val format = root.optJSONObject("format") ?: return null
        val streams = root.optJSONArray("streams") ?: return null
        var video: JSONObject? = null
        var hasAudio = false
        for (i in 0 until streams.length()) {
            val s = streams.getJSONObject(i)
            val attachedPic = s.optJSONObject("disposition")?.optInt("attached_pic") == 1
            when (s.optString("codec_type")) {
                "video" -> if (video == null && !attachedPic) video = s
                "audio" -> hasAudio = true
            }
        }
        if (video == null && !hasAudio) return null
        val seconds = format.optString("duration").toDoubleOrNull()
            ?: video?.optString("duration")?.toDoubleOrNull() ?: 0.0
        // ffprobe's display-matrix rotation is counter-clockwise; Android's is clockwise.
        var rotation = 0
        video?.optJSONObject("tags")?.optString("rotate")?.toIntOrNull()?.let { rotation = it }
        val sideData = video?.optJSONArray("side_data_list")
        if (sideData != null) for (i in 0 until sideData.length()) {
            val r = sideData.getJSONObject(i)
            if (r.has("rotation")) rotation = -r.optDouble("rotation").toInt()
        }
        return Info(
            durationMs = Math.round(seconds * 1000),
            width = video?.optInt("width") ?: 0,
            height = video?.optInt("height") ?: 0,
            rotation = ((rotation % 360) + 360) % 360,
            hasVideo = video != null,
            hasAudio = hasAudio,
            bitrate = format.optString("bit_rate").toLongOrNull(),
            tracks = streams.length(),
            frameCount = video?.optString("nb_frames")?.toLongOrNull(),
            title = format.optJSONObject("tags")?.optString("title")?.takeIf { it.isNotEmpty() },
            mimeType = mimeOf(path)
        )
    }

    /** The frame shown at timeUs (rotated for display, as a device returns it), or null. */
    fun frame(path: String, timeUs: Long): Bitmap? {
        val info = probe(path) ?: return null
        if (!info.hasVideo) return null
        val png = File.createTempFile("frame", ".png")
        try {
            val t = maxOf(0L, timeUs) / 1_000_000.0
            run("ffmpeg", "-nostdin", "-v", "error", "-y", "-ss", "%.6f".format(Locale.ROOT, t), "-i", path, "-frames:v", "1", "-an", png.path)
            if (png.length() == 0L) {
                // Past the last frame: take the last one, as a device does.
                val from = maxOf(0.0, info.durationMs / 1000.0 - 1.0)
                run("ffmpeg", "-nostdin", "-v", "error", "-y", "-ss", "%.6f".format(Locale.ROOT, from), "-i", path, "-an", "-update", "1", png.path)
            }
            val bytes = png.readBytes()
            return if (bytes.isNotEmpty()) BitmapFactory.decodeByteArray(bytes, 0, bytes.size) else null
        } finally {
            png.delete()
        }
    }

    /**
     * The file behind a uri or path string: a plain path, file://, or content:// resolved through
     * the provider's _data column.
     */
    fun pathOf(context: Context?, uri: Uri): String? = when (uri.scheme) {
        null -> uri.toString()
        "file" -> uri.path
        "content" -> try {
            context?.contentResolver?.query(uri, arrayOf("_data"), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } catch (e: Exception) {
            null
        }
        else -> null
    }

    fun pathOf(context: Context?, pathOrUri: String): String? =
        if (pathOrUri.startsWith("/")) pathOrUri else pathOf(context, Uri.parse(pathOrUri))

    /** Runs a command; returns its stdout, or null when it fails or takes over a minute. */
    fun run(vararg cmd: String): String? {
        val p = ProcessBuilder(*cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        val out = p.inputStream.bufferedReader().readText()
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly()
            return null
        }
        return if (p.exitValue() == 0) out else null
    }
}
