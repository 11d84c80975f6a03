/*
 * Mutable record of a chosen photo's id, path, times and sticker path.
 */
package dev.andro.video.photo.classes

class SelectedPhotos {
    var id: String = ""
    var imagePath: String = ""
    var start_time:Int = 0
    var end_time:Int=0
    var sticker_savepath: String = ""
}
