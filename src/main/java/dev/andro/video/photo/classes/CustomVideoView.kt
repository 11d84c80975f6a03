/*
 * Extends VideoView so that it measures itself to the video's aspect ratio. setVideoURI reads the
 * frame size into two fields, swapping them for portrait rotation. onMeasure then shrinks one side
 * of the space the parent allows. The fields only change in setVideoURI, so a URI set any other
 * way leaves them at 0 and the view is not scaled.
 */
package dev.andro.video.photo.classes

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.VideoView

class CustomVideoView : VideoView {
    /**
     * Both stay 0 until metadata is read; while either is 0, onMeasure applies no aspect
     * correction.
     */
    private var mVideoWidth = 0
    private var mVideoHeight = 0

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    /**
     * Reads the video's size before playback so onMeasure can scale the view; a failure is
     * logged and the URI still goes to the player, whose error listener then reports it.
     */
    override fun setVideoURI(uri: Uri) {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(context, uri)
            val rotationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            if (mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) != null) {
                mVideoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
            }
            if (mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) != null) {
                mVideoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
            }
            if (rotationText != null) {
                val rotationDegrees = rotationText.toInt()
                // A 90 or 270 degree rotation means the stored frame is shown sideways, so width
                // and height are swapped to match the screen: a stored 1920x1080 becomes
                // 1080x1920.
                if (rotationDegrees == 90 || rotationDegrees == 270) {
                    mVideoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
                    mVideoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
                }
            }
            Log.i("Test", "Rotation = $rotation")
        } catch (e: Exception) {
            Log.e("Mediaretriver Error:", e.toString())
        } finally {
            mediaMetadataRetriever.release()
        }
        super.setVideoURI(uri)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // getDefaultSize gives the parent's size for AT_MOST and EXACTLY specs and the video's own
        // size for UNSPECIFIED.
        var videoWidth = View.getDefaultSize(mVideoWidth, widthMeasureSpec)
        var videoHeight = View.getDefaultSize(mVideoHeight, heightMeasureSpec)
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // The height or the width is reduced to keep the video's aspect ratio
            if (mVideoWidth * videoHeight > videoWidth * mVideoHeight) {
                // The video is wider than the space, so the width is kept and the height derived.
                // For 1920x1080 in 1080x1920, the height is 1080*1080/1920 = 607 after integer
                // division.
                videoHeight = videoWidth * mVideoHeight / mVideoWidth
            } else if (mVideoWidth * videoHeight < videoWidth * mVideoHeight) {
                // The video is taller than the space, so the height is kept and the width narrowed
                // the same way; equal ratios leave both sides unchanged.
                videoWidth = videoHeight * mVideoWidth / mVideoHeight
            }
        }
        setMeasuredDimension(videoWidth, videoHeight)
    }
}
