package dev.andro.video.photo

import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.text.Editable
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.rtugeek.android.colorseekbar.ColorSeekBar
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.sticker.Sticker
import dev.andro.video.photo.sticker.StickerView
import dev.andro.video.photo.sticker.TextSticker
import dev.andro.video.photo.utils.Constant
import java.io.File
import java.io.IOException

class VideoEditorActivity : AppCompatActivity(), View.OnClickListener, FFMpegCallback {
    var videoView: VideoView? = null
    private var temp_file: File? = null
    private var video_height = 0
    private var video_width = 0
    lateinit var layout_surface_view: FrameLayout
    lateinit var main_app_layout: RelativeLayout
    lateinit var add_text_layout: RelativeLayout
    lateinit var btn_frame: RelativeLayout
    lateinit var btn_img: RelativeLayout
    lateinit var btn_stickers: RelativeLayout
    lateinit var btn_text: RelativeLayout
    lateinit var iv_back: ImageView
    lateinit var iv_done: ImageView
    lateinit var iv_frame: ImageView
    lateinit var iv_play: ImageView
    lateinit var rl_add_text: RelativeLayout
    lateinit var rl_text_color: RelativeLayout
    lateinit var rl_text_font: RelativeLayout
    lateinit var rl_text_shadow: RelativeLayout
    lateinit var rltv_framelist: RelativeLayout
    lateinit var rltv_stickertype: RelativeLayout
    lateinit var rltv_sticker_baby: RelativeLayout
    lateinit var rltv_sticker_birthday: RelativeLayout
    lateinit var rltv_sticker_diwali: RelativeLayout
    lateinit var rltv_sticker_emogi: RelativeLayout
    lateinit var rltv_sticker_ganesha: RelativeLayout
    lateinit var rltv_sticker_holi: RelativeLayout
    lateinit var rltv_sticker_independence: RelativeLayout
    lateinit var rltv_sticker_janmastami: RelativeLayout
    lateinit var rltv_sticker_love: RelativeLayout
    lateinit var rltv_sticker_navratri: RelativeLayout
    lateinit var rltv_sticker_rakhi: RelativeLayout
    lateinit var rltv_sticker_text: RelativeLayout
    lateinit var rltv_edittext: RelativeLayout
    lateinit var rl_txtcolor: RelativeLayout
    lateinit var rl_txtshadow: RelativeLayout
    lateinit var rl_txttype: RelativeLayout
    lateinit var rltv_addtext_done: RelativeLayout
    lateinit var edittext_sticker: EditText
    lateinit var rv_font_list: RecyclerView
    lateinit var rv_stickerbday_list: RecyclerView
    lateinit var rv_stickeremogi_list: RecyclerView
    lateinit var rv_stickertext_list: RecyclerView
    lateinit var rltv_stickertype_close: RelativeLayout
    lateinit var rl_text_close: RelativeLayout
    lateinit var rltv_framelist_close: RelativeLayout
    lateinit var seekbar_txtcolor: ColorSeekBar
    lateinit var colorSeekbar_txtshadow: ColorSeekBar
    lateinit var seekbar_txtshadow_radius: SeekBar
    lateinit var seekbar_txtshadow_x: SeekBar
    lateinit var seekbar_txtshadow_y: SeekBar

    inner class SimpleGesture : GestureDetector.SimpleOnGestureListener() {
        /**
         * Only a confirmed single tap toggles playback, so the first tap of a double tap does not
         * pause the video.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onClickVideoPlayPause()
            return true
        }
    }

    private fun setview() {
        // Storing this in a static field lets other classes reach the current editor. The
        // reference is replaced on each setview call and never cleared.
        video_editor_activity = this
        video_input = intent.getStringExtra(Constant.EXTRA_TRIM_VIDEO_PATH)


        main_app_layout = findViewById(R.id.main_app_layout)
        layout_surface_view = findViewById(R.id.layout_surface_view)
        videoView = findViewById<View>(R.id.videoView) as VideoView
        stickerview = findViewById(R.id.sticker_View)
        // StickerButton runs before the rest of the views are bound, so it must only touch
        // stickerview and views it looks up itself.
        StickerButton()
        iv_frame = findViewById(R.id.iv_frame)
        iv_play = findViewById(R.id.iv_play)
        iv_back = findViewById(R.id.iv_back)
        iv_done = findViewById(R.id.img_done)
        btn_img = findViewById(R.id.btn_img)
        btn_stickers = findViewById(R.id.btn_stickers)
        btn_text = findViewById(R.id.btn_Text)
        btn_frame = findViewById(R.id.btn_frame)
        rv_font_list = findViewById(R.id.rv_font_list)
        rv_stickertext_list = findViewById(R.id.rv_stickertext_list)
        rv_stickeremogi_list = findViewById(R.id.rv_stickeremogi_list)
        rv_stickerbday_list = findViewById(R.id.rv_stickerbday_list)
        rltv_stickertype = findViewById(R.id.rltv_stickertype)
        rltv_sticker_emogi = findViewById(R.id.rltv_sticker_emogi)
        rltv_sticker_birthday = findViewById(R.id.rltv_sticker_birthday)
        rltv_sticker_text = findViewById(R.id.rltv_sticker_text)
        rltv_sticker_love = findViewById(R.id.rltv_sticker_love)
        rltv_sticker_baby = findViewById(R.id.rltv_sticker_baby)
        rltv_sticker_independence = findViewById(R.id.rltv_sticker_independance)
        rltv_sticker_ganesha = findViewById(R.id.rltv_sticker_ganesha)
        rltv_sticker_holi = findViewById(R.id.rltv_sticker_holi)
        rltv_sticker_diwali = findViewById(R.id.rltv_sticker_diwali)
        rltv_sticker_rakhi = findViewById(R.id.rltv_sticker_rakhi)
        rltv_sticker_janmastami = findViewById(R.id.rltv_sticker_janmastami)
        rltv_sticker_navratri = findViewById(R.id.rltv_sticker_navratri)
        add_text_layout = findViewById(R.id.add_text_layout)
        rltv_edittext = findViewById(R.id.rltv_edittext)
        rltv_addtext_done = findViewById(R.id.rltv_addtext_done)
        edittext_sticker = findViewById(R.id.edittext_quate)
        rl_add_text = findViewById(R.id.rl_add_text)
        rl_txtcolor = findViewById(R.id.rl_txtcolor)
        rl_txttype = findViewById(R.id.rl_txttype)
        rl_txtshadow = findViewById(R.id.rl_txtshadow)
        rl_text_color = findViewById(R.id.rl_text_color)
        rl_text_font = findViewById(R.id.rl_text_font)
        rl_text_shadow = findViewById(R.id.rl_text_shadow)
        rltv_framelist = findViewById(R.id.rltv_framelist)
        seekbar_txtcolor = findViewById(R.id.seekbar_txtcolor)
        colorSeekbar_txtshadow = findViewById(R.id.colorSeekbar_txtshadow)
        seekbar_txtshadow_radius = findViewById(R.id.seekbar_txtshadow_radius)
        seekbar_txtshadow_x = findViewById(R.id.seekbar_txtshadow_x)
        seekbar_txtshadow_y = findViewById(R.id.seekbar_txtshadow_y)
        rltv_stickertype_close = findViewById(R.id.rltv_stickertype_close)
        rl_text_close = findViewById(R.id.rl_text_close)
        rltv_framelist_close = findViewById(R.id.rltv_framelist_close)


        // Every touch, drag, zoom, flip or add on a TextSticker makes it the current
        // textStickerEdit and mirrors its text into the shared Constant.sticker_text. Text edits
        // then apply to whichever text sticker was touched last. Deletion does not clear it, so
        // the reference can outlive the sticker.
        stickerview.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener {
            override fun onStickerAdded(sticker: Sticker) {
                if (sticker is TextSticker) {
                    textStickerEdit = sticker
                    Constant.sticker_text = textStickerEdit.text
                }
            }

            override fun onStickerClicked(sticker: Sticker) {
                if (sticker is TextSticker) {
                    textStickerEdit = sticker
                    Constant.sticker_text = textStickerEdit.text
                }
            }

            override fun onStickerDeleted(sticker: Sticker) {}
            override fun onStickerDragFinished(sticker: Sticker) {
                if (sticker is TextSticker) {
                    textStickerEdit = sticker
                    Constant.sticker_text = textStickerEdit.text
                }
            }

            override fun onStickerTouchedDown(sticker: Sticker) {
                if (sticker is TextSticker) {
                    textStickerEdit = sticker
                    Constant.sticker_text = textStickerEdit.text
                }
            }

            override fun onStickerZoomFinished(sticker: Sticker) {
                if (sticker is TextSticker) {
                    textStickerEdit = sticker
                    Constant.sticker_text = textStickerEdit.text
                }
            }

            override fun onStickerFlipped(sticker: Sticker) {
                if (sticker is TextSticker) {
                    textStickerEdit = sticker
                    Constant.sticker_text = textStickerEdit.text
                }
            }

            // A double tap is the only callback that opens the text editor. It sets sticker_value
            // to 1, loads the sticker's text into the edit field, and collapses every other panel
            // so just the edit row is showing.
            override fun onStickerDoubleTapped(sticker: Sticker) {
                if (sticker is TextSticker) {
                    Constant.sticker_value = 1
                    textStickerEdit = sticker
                    Constant.sticker_text = textStickerEdit.text.toString()
                    edittext_sticker.text =
                        Editable.Factory.getInstance().newEditable(Constant.sticker_text!!)
                    expand(rltv_edittext)
                    collapse(rltv_stickertype)
                    collapse(rl_txttype)
                    collapse(rl_txtshadow)
                    collapse(rl_txtcolor)
                    collapse(rltv_framelist)
                }
            }
        })

        // The click listeners are wired after every view is bound, since lateinit fields accessed
        // earlier would throw.
        clickListerevents()

        setFrameLayout()
        setEmojiStickerlayout()
        setBdayStickerlayout()
        setTextStickerlayout()
        setLoveStickerlayout()
        setBabyStickerLayout()
        setIndepStickerLayout()
        setGaneshaStickerLayout()
        setHoliStickerLayout()
        setDiwaliStickerLayout()
        setRakhiStickerLayout()
        setJanmastamiStickerLayout()
        setNavratriStickerLayout()
        // The text color, shadow and style panels are set up before playback starts, so their
        // seekbars already work when the editor appears.
        openTextColorLayout()
        openTextShadowLayout()
        openTextStyleLayout()
        // Uri.parse is given video_input even when it is null, so the size probe below is not the
        // only place that depends on the extra being present.
        videoView!!.setVideoURI(Uri.parse(video_input))
        videoView!!.start()
        iv_play.visibility = View.GONE
        // The play icon is shown again only when playback ends, because it is hidden as soon as
        // playback starts.
        videoView!!.setOnCompletionListener { iv_play.visibility = View.VISIBLE }
        // On a playback error the view is resumed. Returning false lets VideoView run its default
        // error handling as well.
        videoView!!.setOnErrorListener { mediaPlayer, i, i2 ->
            videoView!!.resume()
            false
        }
        // The temp image goes to external storage root when it is mounted, otherwise to
        // app-private filesDir. Callers must not assume either location.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            temp_file = File(
                Environment.getExternalStorageDirectory(),
                Constant.TEMP_IMAGE_FILE_NAME
            )
        } else {
            temp_file = File(filesDir, Constant.TEMP_IMAGE_FILE_NAME)
        }


        try {
            // video_input comes from the intent and is null when the extra is missing. In that
            // case the size probe is skipped.
            if (video_input != null) {
                // A MediaPlayer is prepared only to read the video width and height. It is never
                // released, and an IOException from setDataSource or prepare is only logged, so
                // the dimensions then stay at 0.
                val mmr = MediaPlayer()
                mmr.setDataSource(video_input)
                mmr.prepare()
                video_width = mmr.videoWidth
                video_height = mmr.videoHeight
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // The dimensions read from the MediaPlayer above are overwritten here by the sticker
        // view's layout params, so the surface always takes the sticker view's size, not the
        // video's. If the layout uses MATCH_PARENT or WRAP_CONTENT, these are negative constants,
        // not pixel sizes.
        val lp = stickerview.layoutParams
        video_height = lp.height
        video_width = lp.width
        stickerview.setLayoutParams(lp)
        val lp2 = layout_surface_view.layoutParams
        // Copying the sticker view's size onto the surface layout keeps the stickers and the video
        // on the same area, so sticker positions line up with the frame beneath them.
        lp2.height = video_height
        lp2.width = video_width
        layout_surface_view.setLayoutParams(lp2)
        val gestureDetector = GestureDetector(
            applicationContext,
            SimpleGesture()
        )
        // Taps on the video are routed to the gesture detector to toggle play/pause
        videoView!!.setOnTouchListener { v, event ->
            gestureDetector.onTouchEvent(event)
            true
        }
        // Called with null, this starts the editor with no frame applied.
        setFrame(null)
    }

    companion object {
        /**
         * The sticker view and activity are held in static fields, so they outlive this activity
         * until setview runs again for the next one.
         */
        lateinit var stickerview: StickerView
        private var video_editor_activity: VideoEditorActivity? = null
        private var video_input: String? = null
    }
}
