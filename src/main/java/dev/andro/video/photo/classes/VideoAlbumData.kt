/*
 * Mutable record of an album's name, id, path and item count.
 */
package dev.andro.video.photo.classes

class VideoAlbumData {
    var albumName: String = ""
    var albumId: Int = 0
    var albumPath: String = ""
    var album_count:Int=0
}
