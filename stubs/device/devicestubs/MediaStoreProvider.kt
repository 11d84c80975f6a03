// Stands in for the device's MediaStore provider (authority "media"): the video rows are the video
// files on the external storage, kept in an in-memory SQLite table re-synced with the files on each
// query, so the app's own projection, selection and sort order run against it.
package devicestubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException

/**
 * Serves external video rows from an in-memory table that sync() rebuilds from the files on each
 * query, so a video copied straight to storage is listed without a media scan, which a device
 * needs. insert creates the file, and delete removes the files of the deleted rows.
 */
class MediaStoreProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, " +
                "_display_name TEXT, title TEXT, duration INTEGER, size INTEGER, date_added INTEGER, " +
                "date_modified INTEGER, mime_type TEXT, bucket_display_name TEXT, bucket_id INTEGER, " +
                "width INTEGER, height INTEGER, resolution TEXT, orientation INTEGER, " +
                "relative_path TEXT, volume_name TEXT, is_pending INTEGER DEFAULT 0, _stamp TEXT)"
        )
        return true
    }

    /** The row id for .../video/media/<id>, -1 for .../video/media, null for other uris. */
    private fun match(uri: Uri): Long? {
        val s = uri.pathSegments
        // Other volumes and other media kinds, such as images or audio, give null or 0 in this
        // stub, while a device serves them.
        if (uri.authority != "media" || s.size !in 3..4 || s[1] != "video" || s[2] != "media") return null
        if (!s[0].startsWith("external")) return null
        return if (s.size == 4) s[3].toLongOrNull() else -1L
    }

    private fun where(id: Long, selection: String?) =
        if (id < 0) selection else DatabaseUtils.concatenateWhere("_id=$id", selection)

    @Synchronized
    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        val id = match(uri) ?: return null
        sync()
        // Rows with is_pending set are returned here like any other row; a device leaves pending
        // items out of a query by default.
        val c = db.query("video", projection ?: COLUMNS, where(id, selection), selectionArgs, null, null, sortOrder)
        c.setNotificationUri(context!!.contentResolver, uri)
        return c
    }

    @Synchronized
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val id = match(uri) ?: return 0
        val w = where(id, selection)
        // As on a device, deleting a media row deletes its file too.
        db.query("video", arrayOf("_data"), w, selectionArgs, null, null, null).use {
            while (it.moveToNext()) File(it.getString(0)).delete()
        }
        val n = db.delete("video", w, selectionArgs)
        if (n > 0) context!!.contentResolver.notifyChange(uri, null)
        return n
    }

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        if (match(uri) != -1L) return null
        val v = ContentValues(values ?: ContentValues())
        val root = Environment.getExternalStorageDirectory()
        val file = File(
            v.getAsString("_data") ?: File(
                File(root, v.getAsString("relative_path") ?: "Movies"),
                v.getAsString("_display_name") ?: "video_${System.currentTimeMillis()}.mp4"
            ).path
        )
        // A device creates the file when the row is inserted.
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            file.createNewFile()
        }
        db.delete("video", "_data=?", arrayOf(file.path))
        val row = rowFor(file)
        for (key in v.keySet()) if (key in COLUMNS && key != "_id") row.put(key, v.getAsString(key))
        val id = db.insert("video", null, row)
        if (id < 0) return null
        val result = ContentUris.withAppendedId(VIDEO_URI, id)
        context!!.contentResolver.notifyChange(result, null)
        return result
    }

    @Synchronized
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val id = match(uri) ?: return 0
        val v = ContentValues()
        values?.keySet()?.forEach { if (it in COLUMNS && it != "_id") v.put(it, values.getAsString(it)) }
        // No change notification is sent after an update, unlike a device, so observers of these
        // uris hear nothing.
        return if (v.size() == 0) 0 else db.update("video", v, where(id, selection), selectionArgs)
    }

    @Synchronized
    override fun getType(uri: Uri): String? {
        val id = match(uri) ?: return null
        if (id < 0) return "vnd.android.cursor.dir/video"
        return DatabaseUtils.stringForQuery(db, "SELECT mime_type FROM video WHERE _id=$id", null)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val id = match(uri)
        val path = if (id != null && id >= 0) synchronized(this) {
            db.query("video", arrayOf("_data"), "_id=$id", null, null, null, null).use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } else null
        return ParcelFileDescriptor.open(
            File(path ?: throw FileNotFoundException(uri.toString())),
            ParcelFileDescriptor.parseMode(mode)
        )
    }

    /** Adds rows for new video files, refreshes changed ones and drops rows whose file is gone. */
    private fun sync() {
        val known = HashMap<String, String>()
        db.query("video", arrayOf("_data", "_stamp"), null, null, null, null, null).use {
            while (it.moveToNext()) known[it.getString(0)] = it.getString(1) ?: ""
        }
        for ((path, stamp) in known) {
            val f = File(path)
            if (!f.isFile) db.delete("video", "_data=?", arrayOf(path))
            else if (stamp != stampOf(f)) db.update("video", rowFor(f), "_data=?", arrayOf(path))
        }
        Environment.getExternalStorageDirectory().walkTopDown()
            .filter { it.isFile && it.extension.lowercase() in EXTENSIONS && it.path !in known }
            .sortedWith(compareBy({ it.lastModified() }, { it.path }))
            .forEach { f ->
                val row = rowFor(f)
                row.put("date_added", System.currentTimeMillis() / 1000)
                db.insert("video", null, row)
            }
    }

    private fun stampOf(f: File) = "${f.length()}:${f.lastModified()}"

    private fun rowFor(f: File): ContentValues {
        val info = DeviceMedia.probe(f.path)
        val root = Environment.getExternalStorageDirectory()
        val parent = f.absoluteFile.parentFile
        return ContentValues().apply {
            put("_data", f.path)
            put("_display_name", f.name)
            put("title", f.nameWithoutExtension)
            put("size", f.length())
            put("date_modified", f.lastModified() / 1000)
            put("mime_type", DeviceMedia.mimeOf(f.path))
            put("bucket_display_name", parent?.name)
            put("bucket_id", parent?.path?.lowercase()?.hashCode())
            put("relative_path", parent?.relativeToOrNull(root)?.path?.let { if (it.isEmpty()) "" else "$it/" })
            put("volume_name", "external_primary")
            put("_stamp", stampOf(f))
            val video = info?.takeIf { it.hasVideo }
            put("duration", info?.durationMs)
            put("width", video?.width)
            put("height", video?.height)
            put("resolution", video?.let { "${it.width}x${it.height}" })
            put("orientation", video?.rotation)
        }
    }

    companion object {
        val VIDEO_URI: Uri = Uri.parse("content://media/external/video/media")
        private val EXTENSIONS = setOf("mp4", "3gp", "mkv", "webm", "mov")
        private val COLUMNS = arrayOf(
            "_id", "_data", "_display_name", "title", "duration", "size", "date_added", "date_modified",
            "mime_type", "bucket_display_name", "bucket_id", "width", "height", "resolution", "orientation",
            "relative_path", "volume_name", "is_pending"
        )
    }
}
