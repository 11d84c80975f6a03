package dev.andro.video.photo

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.myhexaville.smartimagepicker.ImagePicker
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.sticker.StickerView
import dev.andro.video.photo.utils.BitmapUtil
import dev.andro.video.photo.utils.Constant
import java.io.IOException

class VideoEditorActivity : AppCompatActivity(), View.OnClickListener,
    FFMpegCallback {
    private var imagePicker: ImagePicker? = null
    lateinit var rl_txtshadow: RelativeLayout
    lateinit var rl_txttype: RelativeLayout
    lateinit var rl_txtcolor: RelativeLayout
    lateinit var rltv_edittext: RelativeLayout
    lateinit var rltv_stickertype: RelativeLayout
    private var save_video: Int = 0

    lateinit var edittext_sticker: EditText
    lateinit var iv_play: ImageView

    lateinit var rl_text_color: RelativeLayout
    lateinit var rltv_framelist: RelativeLayout

    lateinit var rv_stickeremogi_list: RecyclerView
    lateinit var rv_stickerbday_list: RecyclerView
    lateinit var rv_stickertext_list: RecyclerView
    lateinit var rv_lovestickerlist_list: RecyclerView
    lateinit var rv_stickerlist_baby_list: RecyclerView
    lateinit var rv_stickerlist_independence_list: RecyclerView
    lateinit var rv_stickerlist_ganesha_list: RecyclerView
    lateinit var rv_stickerlist_holi_list: RecyclerView
    lateinit var rv_stickerlist_rakhi_list: RecyclerView
    lateinit var rv_stickerlist_janmastami_list: RecyclerView
    lateinit var rv_stickerlist_navratri_list: RecyclerView
    lateinit var rv_stickerlist_diwali_list: RecyclerView

    @SuppressLint("NewApi")
    private fun AddTextFontStyle() {
        // Text styling needs an existing text sticker; isAddText is set only by AddTextSticker and
        // UpdateTextSticker.
        if (isAddText) {
            if (rl_txttype.visibility == View.VISIBLE) {
                collapse(rl_txttype)
                // Tapping again while the panel is open closes it, so the button toggles.
                subtooltextSelector()
            } else {
                subtooltextSelector()
                // Only one sub-tool panel stays open at a time: this one expands and every other
                // panel and sticker list collapses.
                rl_txttype.foreground =
                    ContextCompat.getDrawable(this, R.drawable.sub_tool_bg_pressed)
                expand(rl_txttype)
                collapse(rltv_edittext)
                collapse(rltv_stickertype)
                collapse(rl_txtshadow)
                collapse(rl_txtcolor)
                collapse(rltv_framelist)

                collapse(rv_stickeremogi_list)
                collapse(rv_stickerbday_list)
                collapse(rv_stickertext_list)
                collapse(rv_lovestickerlist_list)
                collapse(rv_stickerlist_baby_list)
                collapse(rv_stickerlist_independence_list)
                collapse(rv_stickerlist_ganesha_list)
                collapse(rv_stickerlist_holi_list)
                collapse(rv_stickerlist_rakhi_list)
                collapse(rv_stickerlist_janmastami_list)
                collapse(rv_stickerlist_navratri_list)
                collapse(rv_stickerlist_diwali_list)
            }
        } else {
            Constant.ShowErrorToast(this, "Please add text first!")
        }
    }

    @SuppressLint("NewApi")
    private fun AddTextColor() {
        if (isAddText) {
            if (rl_txtcolor.visibility == View.VISIBLE) {
                collapse(rl_txtcolor)
                subtooltextSelector()
            } else {
                subtooltextSelector()
                // The pressed background goes on rl_text_color, while the panel that expands is
                // rl_txtcolor.
                rl_text_color.foreground =
                    ContextCompat.getDrawable(this, R.drawable.sub_tool_bg_pressed)
                expand(rl_txtcolor)

                collapse(rltv_edittext)
                collapse(rltv_stickertype)
                collapse(rl_txttype)
                collapse(rl_txtshadow)
                collapse(rltv_framelist)

                collapse(rv_stickeremogi_list)
                collapse(rv_stickerbday_list)
                collapse(rv_stickertext_list)
                collapse(rv_lovestickerlist_list)
                collapse(rv_stickerlist_baby_list)
                collapse(rv_stickerlist_independence_list)
                collapse(rv_stickerlist_ganesha_list)
                collapse(rv_stickerlist_holi_list)
                collapse(rv_stickerlist_rakhi_list)
                collapse(rv_stickerlist_janmastami_list)
                collapse(rv_stickerlist_navratri_list)
                collapse(rv_stickerlist_diwali_list)
            }
        } else {
            Constant.ShowErrorToast(this, "Please add text first!")
        }
    }

    private fun SaveVideo() {
        save_video = 1
        if (videoView!!.isPlaying()) {
            videoView!!.pause()
            iv_play.visibility = View.VISIBLE
        }
        // The list screen is reached through a static reference, so it is finished only when that
        // reference is non-null.
        if (VideoListActivity.videoListactivity != null) {
            VideoListActivity.videoListactivity!!.finish()
        }
        // The play icon is hidden here even if the branch above just showed it, so the icon ends
        // up hidden either way.
        iv_play.visibility = View.GONE
        // Locking the sticker view before capture and unlocking after keeps the snapshot taken in
        // a locked state rather than an editable one.
        stickerview.isLocked = true
        stickerview.buildDrawingCache()
        // The cache is read while the sticker view is locked and before drawing cache is disabled;
        // disabling it first would discard the bitmap this line returns.
        val stickerBitmap = stickerview.getDrawingCache()
        stickerview.isDrawingCacheEnabled = false
        stickerview.isLocked = false
        // Read the source video's dimensions so the sticker overlay can be scaled to match
        try {
            // This player only reads dimensions and is never started or released in this method.
            val mediaPlayer = MediaPlayer()
            if (video_input != null) {
                mediaPlayer.setDataSource(video_input)
                mediaPlayer.prepare()
                video_width = mediaPlayer.videoWidth
                video_height = mediaPlayer.videoHeight
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // If no input path is set or the probe fails, width and height keep their previous values,
        // which start at 0, and the overlay is scaled to those.
        bitmapSticker = BitmapUtil.scaleBitmap(stickerBitmap, video_width, video_height)
        showProgressDialog()
    }

    private var videoView: VideoView? = null
    private var video_width: Int = 0
    private var video_height: Int = 0

    /**
     * These values are shared by every instance of the activity and stay set after it is
     * destroyed.
     */
    companion object {
        lateinit var stickerview: StickerView
        private var isAddText: Boolean = false
        private var video_input: String? = null

        private var bitmapSticker: Bitmap? = null

    }

    @Throws(IOException::class)
    fun getBitmapFromAssets(filename: String): Bitmap? = try {
        BitmapFactory.decodeStream(assets.open(filename))
    } catch (ioException: IOException) {
        null
    }

    fun AddTextSticker() {
        Constant.sticker_text = edittext_sticker.text.toString()
        isAddText = true
        // The text is stored in Constant.sticker_text first, so it is read from there and is never
        // null here.
        AddSticker(Constant.sticker_text!!, this@VideoEditorActivity)
    }

    fun UpdateTextSticker() {
        Constant.sticker_text = edittext_sticker.text.toString()
        isAddText = true
        Companion.UpdateTextSticker(Constant.sticker_text!!, this@VideoEditorActivity)
    }

    fun getImagePicker(): ImagePicker? {
        return imagePicker
    }

    fun setImagePicker(imagePicker: ImagePicker?) {
        this.imagePicker = imagePicker
    }
}
