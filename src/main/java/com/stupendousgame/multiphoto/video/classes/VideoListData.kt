package com.stupendousgame.multiphoto.video.classes

/**
 * One video row from MediaStore; duration is in milliseconds, 0 when not read.
 */
class VideoListData {
    var videoId: Int = 0
    var videoName: String? = null
    var videoPath: String? = null
    var duration: Long = 0
}
