package dev.andro.video.photo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.andro.video.photo.adapter.FrameAdapter
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.utils.BitmapUtil
import dev.andro.video.photo.utils.RecyclerItemClickListener
import java.io.FileNotFoundException
import java.io.IOException

/**
 * This screen handles the editor's buttons through a single onClick, and it also receives
 * FFMpegCallback events.
 */
class VideoEditorActivity : AppCompatActivity(), View.OnClickListener, FFMpegCallback {
    lateinit var btn_frame: RelativeLayout
    lateinit var rltv_sticker_navratri: RelativeLayout
    lateinit var rltv_sticker_emogi: RelativeLayout
    lateinit var rltv_sticker_birthday: RelativeLayout
    lateinit var rltv_sticker_text: RelativeLayout
    lateinit var rltv_sticker_love: RelativeLayout
    lateinit var rltv_sticker_baby: RelativeLayout
    lateinit var rltv_sticker_independence: RelativeLayout
    lateinit var rltv_sticker_ganesha: RelativeLayout
    lateinit var rltv_sticker_holi: RelativeLayout
    lateinit var rltv_sticker_diwali: RelativeLayout
    lateinit var rltv_sticker_rakhi: RelativeLayout
    lateinit var rltv_sticker_janmastami: RelativeLayout
    lateinit var iv_back: ImageView
    lateinit var btn_img: RelativeLayout
    lateinit var btn_stickers: RelativeLayout
    lateinit var btn_text: RelativeLayout
    lateinit var iv_done: ImageView
    lateinit var iv_play: ImageView
    lateinit var rltv_stickertype: RelativeLayout
    lateinit var rltv_stickertype_close: RelativeLayout

    lateinit var rl_add_text: RelativeLayout
    lateinit var rl_txtcolor: RelativeLayout
    lateinit var rl_text_color: RelativeLayout
    lateinit var rl_text_font: RelativeLayout
    lateinit var rl_text_shadow: RelativeLayout
    lateinit var rl_text_close: RelativeLayout
    lateinit var rltv_addtext_done: RelativeLayout

    lateinit var rltv_framelist_close: RelativeLayout

    lateinit var iv_frame: ImageView

    private var videoView: VideoView? = null
    private var stop_position: Int = 0
    private var video_width: Int = 0
    private var video_height: Int = 0

    lateinit var rv_framelist_list: RecyclerView
    var frame_list: ArrayList<String>? = ArrayList()
    lateinit var frameListAdapter: FrameAdapter


    //========================= Frame List Start =========================

    private fun setFrameLayout() {

        /**
         * Frame List
         */

        rv_framelist_list = findViewById(R.id.rv_framelist_list)
        rv_framelist_list.hasFixedSize()
        rv_framelist_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)


        try {
            var arrFile = assets.list("Frame")
            if (this.frame_list != null) {
                // The list is cleared first so that calling this again does not duplicate entries.
                frame_list!!.clear()
                for (i in arrFile!!.indices) {
                    // assets.list returns names relative to the folder, so the folder prefix is
                    // added to make a path that can be opened from assets.
                    frame_list!!.add("Frame/" + arrFile[i])
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }


        // If listing the assets throws, the adapter still gets a list. It may be empty, or hold
        // only the entries added before the error.
        frameListAdapter = FrameAdapter(this, frame_list!!)
        rv_framelist_list.adapter = frameListAdapter

        rv_framelist_list.addOnItemTouchListener(RecyclerItemClickListener(this, rv_framelist_list, object : RecyclerItemClickListener.OnItemClickListener {

            override fun onItemClick(view: View, position: Int) {

                // The first entry clears the frame
                if (position == 0) {
                    setFrame(null)
                } else {

                    try {
                        // The adapter was built from this same list, so a click position indexes
                        // the matching asset path.
                        var item = frame_list!![position]
                        setFrame(getBitmapFromAssets(item))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        }))


    }

    private fun setFrame(frame: Bitmap?) {

        if (frame != null) {
            try {
                // This player is used only to read the video's width and height for scaling the
                // frame. It is not used for playback.
                val mp = MediaPlayer()
                // If there is no input or prepare fails, video_width and video_height keep their
                // earlier values, which start at 0.
                if (video_input != null) {

                    mp.setDataSource(video_input!!)
                    mp.prepare()
                    video_width = mp.videoWidth
                    video_height = mp.videoHeight
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }


            // The preview gets the frame at its asset size, while bitmapBorder holds a copy scaled
            // to the video's dimensions.
            iv_frame.setImageBitmap(frame)
            bitmapBorder = BitmapUtil.scaleBitmap(frame, video_width, video_height)
        } else {
            iv_frame.setImageBitmap(null)
            // Clearing both the preview and bitmapBorder keeps them in step when the frame is
            // removed.
            bitmapBorder = null
        }

    }

    @Throws(FileNotFoundException::class, IOException::class)
    fun getThumbnail(uri: Uri): Bitmap? {
        var `is` = contentResolver.openInputStream(uri)
        var onlyBoundsOptions = BitmapFactory.Options()
        // This first pass reads only the image dimensions and allocates no pixel memory, so the
        // sample size can be chosen before the full decode.
        onlyBoundsOptions.inJustDecodeBounds = true
        onlyBoundsOptions.inDither = true//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888//optional
        BitmapFactory.decodeStream(`is`, null, onlyBoundsOptions)
        `is`!!.close()
        // outWidth or outHeight is -1 when the bounds pass could not read the stream as an image,
        // so null is returned before any pixels are decoded.
        if (onlyBoundsOptions.outWidth == -1 || onlyBoundsOptions.outHeight == -1)
            return null

        // The longer side decides the downscale, so both sides end up no larger than the thumbnail
        // size.
        val originalSize = if (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth)
            onlyBoundsOptions.outHeight
        else
            onlyBoundsOptions.outWidth

        val ratio = if (originalSize > THUMBNAIL_SIZE)
            (originalSize / THUMBNAIL_SIZE).toDouble()
        else
            1.0

        val bitmapOptions = BitmapFactory.Options()
        // The sample size comes from the ratio of the longer side to THUMBNAIL_SIZE, or from 1.0
        // when the image is already small enough.
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio)
        bitmapOptions.inDither = true//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
        // The stream is opened again because the bounds pass has already read through the first
        // one.
        `is` = contentResolver.openInputStream(uri)
        val bitmap = BitmapFactory.decodeStream(`is`, null, bitmapOptions)
        `is`!!.close()
        return bitmap
    }

    /**
     * Every view registered here is routed to this activity's onClick, so each one needs a
     * matching branch there.
     */
    private fun clickListerevents() {

        iv_done.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        btn_img.setOnClickListener(this)
        btn_stickers.setOnClickListener(this)
        btn_text.setOnClickListener(this)
        btn_frame.setOnClickListener(this)

        rltv_stickertype.setOnClickListener(this)

        rltv_sticker_emogi.setOnClickListener(this)

        rltv_sticker_birthday.setOnClickListener(this)
        rltv_sticker_text.setOnClickListener(this)
        rltv_sticker_love.setOnClickListener(this)
        rltv_sticker_baby.setOnClickListener(this)
        rltv_sticker_independence.setOnClickListener(this)
        rltv_sticker_ganesha.setOnClickListener(this)
        rltv_sticker_holi.setOnClickListener(this)
        rltv_sticker_diwali.setOnClickListener(this)
        rltv_sticker_rakhi.setOnClickListener(this)
        rltv_sticker_janmastami.setOnClickListener(this)
        rltv_sticker_navratri.setOnClickListener(this)
        rltv_addtext_done.setOnClickListener(this)

        rl_add_text.setOnClickListener(this)
        rl_txtcolor.setOnClickListener(this)
        rl_text_color.setOnClickListener(this)
        rl_text_font.setOnClickListener(this)
        rl_text_shadow.setOnClickListener(this)

        rl_text_close.setOnClickListener(this)
        rltv_stickertype_close.setOnClickListener(this)


        rltv_framelist_close.setOnClickListener(this)


    }


    private fun onClickVideoPlayPause() {
        if (videoView!!.isPlaying) {
            iv_play.visibility = View.VISIBLE
            // The position is saved before pausing so the next start can seek back to it.
            stop_position = videoView!!.currentPosition
            videoView!!.pause()
        } else {
            iv_play.visibility = View.GONE
            // Seeking to the saved position resumes where playback was paused. On the first play,
            // stop_position is 0, so playback starts from the beginning.
            videoView!!.seekTo(stop_position)
            videoView!!.start()
        }
    }

}
