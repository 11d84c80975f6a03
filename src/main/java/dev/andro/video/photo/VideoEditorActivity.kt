package dev.andro.video.photo

import android.app.Dialog
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.InterstitialAd
import com.myhexaville.smartimagepicker.ImagePicker
import com.rtugeek.android.colorseekbar.ColorSeekBar
import dev.andro.video.photo.adapter.FontStyleAdapter
import dev.andro.video.photo.adapter.FrameAdapter
import dev.andro.video.photo.adapter.StickerAdapter
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.sticker.StickerView
import dev.andro.video.photo.sticker.TextSticker
import dev.andro.video.photo.utils.Constant

import java.io.File
import java.util.ArrayList

/**
 * Implements FFMpegCallback, so this activity is notified about FFmpeg work. Callbacks can arrive
 * after the activity has gone, which is one reason the static members below need care.
 */
class VideoEditorActivity : AppCompatActivity(), View.OnClickListener, FFMpegCallback {
    /**
     * Null until an ad is created. Every use must tolerate null.
     */
    var fb_interstitialAd: InterstitialAd? = null

    // RelativeLayout that is the overall layout of the application.
    lateinit var main_app_layout: RelativeLayout

    // FrameLayout holding the video surface.
    lateinit var layout_surface_view: FrameLayout

    // Video player view.
    var videoView: VideoView? = null

    // Holds the image corresponding to the frame.
    lateinit var iv_frame: ImageView

    // Holds the image corresponding to play.
    lateinit var iv_play: ImageView

    // Holds the image corresponding to the done.
    lateinit var iv_done: ImageView

    // Holds the image corresponding to the back.
    lateinit var iv_back: ImageView

    /**
     * lateinit: must be assigned before the first read, or the read throws.
     */
    lateinit var destination_camera: File

    // Holds the value for cropping.
    lateinit var destination_crop: File

    /**
     * Button that starts adding an image.
     */
    lateinit var btn_img: RelativeLayout

    /**
     * Button that opens the sticker categories.
     */
    lateinit var btn_stickers: RelativeLayout

    /**
     * Button that opens the text tools.
     */
    lateinit var btn_text: RelativeLayout

    // Layout related to frame.
    lateinit var btn_frame: RelativeLayout

    // Holds the adapter data of the list of frames.
    lateinit var frameListAdapter: FrameAdapter

    // Adapter for the available font styles.
    var fontAdapter: FontStyleAdapter? = null

    // Adapter for the sticker lists.
    lateinit var StickerAdapter: StickerAdapter

    // Holds information on a list of emoticons.
    var sticker_list_emogi: ArrayList<String>? = ArrayList()

    // Array related to birthday sticker.
    var sticker_list_bday: ArrayList<String>? = ArrayList()

    // Holds the text stickers.
    var sticker_list_text: ArrayList<String>? = ArrayList()

    // An array that holds data related to the sticker's love.
    var love_sticker_list: ArrayList<String>? = ArrayList()

    // Baby stickers.
    var baby_sticker_list: ArrayList<String>? = ArrayList()

    // An array that holds data related to the independence sticker.
    var independence_sticker_list: ArrayList<String>? = ArrayList()

    // A dynamic array that holds information about a Ganesha sticker.
    var ganesha_sticker_list: ArrayList<String>? = ArrayList()

    // An array that holds data related to the holi sticker.
    var holi_sticker_list: ArrayList<String>? = ArrayList()

    // Dynamic array that holds data related to the rakhi sticker.
    var rakhi_sticker_list: ArrayList<String>? = ArrayList()

    // Dynamic array that holds the data related to the janmastami sticker.
    var janmastami_sticker_list: ArrayList<String>? = ArrayList()

    // Dynamic array that holds data related to the navratri sticker.
    var navratri_sticker_list: ArrayList<String>? = ArrayList()

    // Information related to the diwali sticker.
    var diwali_sticker_list: ArrayList<String>? = ArrayList()

    // Frame list.
    var frame_list: ArrayList<String>? = ArrayList()

    // Font style names.
    var stringarray_fontlist: Array<String>? = null

    // RecyclerView for viewing the font list.
    lateinit var rv_font_list: RecyclerView

    // RecyclerView for viewing the emoji list.
    lateinit var rv_stickeremogi_list: RecyclerView

    // Display the information related to the sticker birthday on the screen.
    lateinit var rv_stickerbday_list: RecyclerView

    // Used for RecyclerView view to show information about text stickers.
    lateinit var rv_stickertext_list: RecyclerView

    /**
     * Container for the add-text controls.
     */
    lateinit var add_text_layout: RelativeLayout

    // RelativeLayout related to adding text.
    lateinit var rl_add_text: RelativeLayout

    // RelativeLayout related to text data closing.
    lateinit var rl_text_close: RelativeLayout

    // RelativeLayout containing the color information you want to add.
    lateinit var rl_text_color: RelativeLayout

    // RelativeLayout containing the font style data to be added.
    lateinit var rl_text_font: RelativeLayout

    // RelativeLayout containing the shadow data to be added.
    lateinit var rl_text_shadow: RelativeLayout

    // Text color information
    lateinit var rl_txtcolor: RelativeLayout

    // Text shadow information
    lateinit var rl_txtshadow: RelativeLayout

    // Text type or RelativeLayout related to font information.
    lateinit var rl_txttype: RelativeLayout

    // Confirms adding text.
    lateinit var rltv_addtext_done: RelativeLayout

    /**
     * Container for the text editing field.
     */
    lateinit var rltv_edittext: RelativeLayout

    // RelativeLayout related to frame data.
    lateinit var rltv_framelist: RelativeLayout

    // Required to close the RelativeLayout frame.
    lateinit var rltv_framelist_close: RelativeLayout

    // Information on RelativeLayout baby sticker.
    lateinit var rltv_sticker_baby: RelativeLayout

    // RelativeLayout related to sticker birthday.
    lateinit var rltv_sticker_birthday: RelativeLayout

    // RelativeLayout corresponding to diwali and sticker.
    lateinit var rltv_sticker_diwali: RelativeLayout

    // RelativeLayout related to emoji stickers.
    lateinit var rltv_sticker_emogi: RelativeLayout

    // Information on variables related to RelativeLayout ganesha sticker.
    lateinit var rltv_sticker_ganesha: RelativeLayout

    // RelativeLayout related to holi sticker.
    lateinit var rltv_sticker_holi: RelativeLayout

    // Information related to RelativeLayout independence sticker.
    lateinit var rltv_sticker_independence: RelativeLayout

    // RelativeLayout related to janmastami sticker.
    lateinit var rltv_sticker_janmastami: RelativeLayout

    // RelativeLayout related to love stickers.
    lateinit var rltv_sticker_love: RelativeLayout

    // RelativeLayout related to navratri stickers.
    lateinit var rltv_sticker_navratri: RelativeLayout

    // RelativeLayout related to the rakhi sticker.
    lateinit var rltv_sticker_rakhi: RelativeLayout

    // Information on RelativeLayout related to sticker text.
    lateinit var rltv_sticker_text: RelativeLayout

    // Information on RelativeLayout related to sticker type.
    lateinit var rltv_stickertype: RelativeLayout

    // RelativeLayout related to sticker closing.
    lateinit var rltv_stickertype_close: RelativeLayout

    /**
     * Nullable, unlike the lateinit text layouts, so it may be unset; access needs a null check.
     */
    private var rltv_txtcolor: RelativeLayout? = null

    // RelativeLayout related to text shadow information.
    private var rltv_txtshadow: RelativeLayout? = null

    // RecyclerView related to frame list data.
    lateinit var rv_framelist_list: RecyclerView

    // RecyclerView related to loves sticker list view.
    lateinit var rv_lovestickerlist_list: RecyclerView

    // RecyclerView related to baby sticker list data.
    lateinit var rv_stickerlist_baby_list: RecyclerView

    // RecyclerView related to diwali sticker list.
    lateinit var rv_stickerlist_diwali_list: RecyclerView

    // RecyclerView related to ganesha sticker list.
    lateinit var rv_stickerlist_ganesha_list: RecyclerView

    // RecyclerView related to holi sticker list data.
    lateinit var rv_stickerlist_holi_list: RecyclerView

    // RecyclerView related to independence sticker list data.
    lateinit var rv_stickerlist_independence_list: RecyclerView

    // RecyclerView related to janmastami sticker list.
    lateinit var rv_stickerlist_janmastami_list: RecyclerView

    // RecyclerView related to navrati sticker list data.
    lateinit var rv_stickerlist_navratri_list: RecyclerView

    // RecyclerView related to rakhi sticker list data.
    lateinit var rv_stickerlist_rakhi_list: RecyclerView

    /**
     * Integer flag, starting at 0, that tracks the save state of the video.
     */
    private var save_video: Int = 0

    // Seekbar related to the color.
    lateinit var seekbar_txtcolor: ColorSeekBar

    // Seekbar related to text shadow.
    lateinit var colorSeekbar_txtshadow: ColorSeekBar

    // Seekbar related to text shadow radius.
    lateinit var seekbar_txtshadow_radius: SeekBar

    // Seekbar related to the text shadow x variable.
    lateinit var seekbar_txtshadow_x: SeekBar

    // Seekbar related to the text shadow y variable.
    lateinit var seekbar_txtshadow_y: SeekBar

    // Stop position of the video.
    private var stop_position: Int = 0

    // Temporary file.
    private var temp_file: File? = null

    // Working with the value related to the height of the video.
    private var video_height: Int = 0

    // Working with the value related to the width of the video.
    private var video_width: Int = 0

    // Final converted file.
    private var finalConvertFile: File? = null

    // Works with ImagePicker.
    private var imagePicker: ImagePicker? = null

    // A dialog box for local use.
    private var localDialog: Dialog? = null

    // Variable related to edit text stickers.
    lateinit var edittext_sticker: EditText

    // Variable related to the radius size of the text shadow.
    private var text_shadow_radius_progress: Int = 6

    // Relative to the X variable of the text shadow.
    private var text_shadow_x_progress: Int = 5

    // Relative to the y variable of the text shadow.
    private var text_shadow_y_progress: Int = 4

    // Text shadow color variable.
    private var text_shadow_color_progress: Int = R.color.colorPrimary

    /**
     * Everything here is static and outlives any one activity instance. A reference held in
     * video_editor_activity, stickerview or textStickerEdit keeps that activity's views alive
     * after it is destroyed, unless the reference is cleared or replaced.
     */
    companion object {
        var bitmapBorder: Bitmap? = null
        var bitmapSticker: Bitmap? = null
        var cameraPath: String? = null
        /**
         * Shared across instances, so a value set in one editing session carries over to the next
         * one unless it is reset.
         */
        var isAddText: Boolean = false
        /**
         * lateinit on a companion property: reading it before the first assignment throws
         * UninitializedPropertyAccessException, and that state lasts for the whole process, not
         * one activity instance.
         */
        lateinit var stickerview: StickerView
        /**
         * Same rule as stickerview. Any text-edit path must assign this before reading it.
         */
        lateinit var textStickerEdit: TextSticker
        var txtSticker_sticker: TextSticker? = null
        /**
         * Static handle to the current instance. It can be null, and may still point to a
         * destroyed activity, so callers should check both before using it.
         */
        var video_editor_activity: VideoEditorActivity? = null
        var video_input: String? = null
        private var TAG: String = "VideoEditorActivity"
        /**
         * Plain integer size with no unit attached in this class. It is private, so it is only
         * read inside this class.
         */
        private var THUMBNAIL_SIZE: Int = 80

        /**
         * Runs once, when the companion object is first touched, so the native library is loaded
         * before any instance or static member is used. If the library cannot be found, loading
         * throws UnsatisfiedLinkError and the class fails to initialise, so every later use of the
         * companion fails as well.
         */
        init {
            System.loadLibrary("native-lib")
        }

        /**
         * Built once, when the companion is initialised, from whatever Constant.outputPath holds
         * at that moment. A later change to outputPath does not move this path, and every instance
         * shares the same single file, so each save overwrites the last one.
         */
        val linkImage: String = Constant.outputPath + "/image.png"
    }
}
