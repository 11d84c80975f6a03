/*
 * Edits one video whose path arrives in the launching intent: the clip plays in a VideoView while
 * a StickerView above it gathers image stickers from asset folders, typed text stickers and an
 * optional frame bitmap. One onClick serves every tool, category and text sub-tool button,
 * expanding one panel with a height animation and collapsing the rest. Done snapshots the sticker
 * layer, scales it to the video's pixel size into the companion field bitmapSticker, and starts
 * SinglePhotoMerger with this activity as its FFMpegCallback. onSuccess then shows a loaded
 * interstitial or opens the playback screen. Much shared state sits in the companion, so setview
 * must run before any handler.
 */
package dev.andro.video.photo

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.text.Editable
import android.text.Layout
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.appizona.yehiahd.fastsave.FastSave
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.myhexaville.smartimagepicker.ImagePicker
import com.myhexaville.smartimagepicker.OnImagePickedListener
import com.rtugeek.android.colorseekbar.ColorSeekBar
import com.yalantis.ucrop.UCrop
import dev.andro.video.photo.FFmpegClass.SinglePhotoMerger
import dev.andro.video.photo.adapter.FontStyleAdapter
import dev.andro.video.photo.adapter.FrameAdapter
import dev.andro.video.photo.adapter.StickerAdapter
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.sticker.BitmapStickerIcon
import dev.andro.video.photo.sticker.DeleteIconEvent
import dev.andro.video.photo.sticker.DrawableSticker
import dev.andro.video.photo.sticker.FlipHorizontallyEvent
import dev.andro.video.photo.sticker.Sticker
import dev.andro.video.photo.sticker.StickerView
import dev.andro.video.photo.sticker.TextSticker
import dev.andro.video.photo.sticker.ZoomIconEvent
import dev.andro.video.photo.utils.BitmapUtil
import dev.andro.video.photo.utils.Constant
import dev.andro.video.photo.utils.RecyclerItemClickListener
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar

/**
 * Callbacks can arrive after the activity has gone, which is one reason the static members below
 * need care.
 *
 * Editor screen. It is the single click listener for the main tool buttons (text, frame, image,
 * stickers), the text sub-tools and the sticker category buttons. It also receives FFmpeg
 * callbacks.
 */
class VideoEditorActivity : AppCompatActivity(), View.OnClickListener, FFMpegCallback {
    /**
     * Interstitial built by loadFBInterstitialAd when the ad checks in onResume pass. It stays
     * null otherwise, and ShowFBInterstitialAd then skips the ad and opens the playback screen
     * directly after a save.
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
     * Created by makeDirectory under Constant.outputPath at start-up, next to the crop folder.
     */
    lateinit var destination_camera: File

    // Holds the value for cropping.
    lateinit var destination_crop: File

    /**
     * Main toolbar button with no open state of its own: it closes every panel and opens the
     * camera/gallery chooser built in showDialog.
     */
    lateinit var btn_img: RelativeLayout

    /**
     * Main toolbar button that toggles the sticker category row rltv_stickertype and resets every
     * category highlight.
     */
    lateinit var btn_stickers: RelativeLayout

    /**
     * Main toolbar button that toggles add_text_layout, the panel that holds the add, color, font
     * and shadow text sub-tools.
     */
    lateinit var btn_text: RelativeLayout

    // Layout related to frame.
    lateinit var btn_frame: RelativeLayout

    // Holds the adapter data of the list of frames.
    lateinit var frameListAdapter: FrameAdapter

    // Adapter for the available font styles.
    var fontAdapter: FontStyleAdapter? = null

    // Adapter for the sticker lists.
    lateinit var stickerAdapter: StickerAdapter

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
     *
     * Each view below is lateinit. Reading one before it is assigned throws
     * UninitializedPropertyAccessException, so onClick must not run before these views are bound.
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
     * Panel with the EditText for typing a text sticker. rl_add_text and a double tap on a text
     * sticker expand it; rltv_addtext_done and the rl_add_text toggle collapse it.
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
     * Set to 1 by SaveVideo and never reset in this class. While it is 1, onResume no longer seeks
     * and restarts playback, so returning to the editor after a save leaves the video paused; 0
     * means the user is still editing.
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

    // The "Creating Video...." dialog shown while the merge runs.
    private var progressDialog: Dialog? = null

    // Variable related to edit text stickers.
    lateinit var edittext_sticker: EditText

    // Variable related to the radius size of the text shadow.
    private var text_shadow_radius_progress: Int = 6

    // Relative to the X variable of the text shadow.
    private var text_shadow_x_progress: Int = 5

    // Relative to the y variable of the text shadow.
    private var text_shadow_y_progress: Int = 4

    // Text shadow color variable.
    private var text_shadow_color: Int = R.color.colorPrimary

    /**
     * The order of steps matters here: window features must be set before setContentView, the
     * output folders must exist before setview could lead to a crop into them, and setview comes
     * last because it binds every view that the listeners read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title must be dropped before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // FLAG_FULLSCREEN is passed as both the flags and the mask, so the status bar is hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_video_editor)
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        // Must run before setview so destination_crop is assigned before refreshImagePicker can
        // build a crop output path from it.
        makeDirectory()
        setview()
    }

    /**
     * Builds the crop and camera folders under Constant.outputPath. mkdirs also creates any
     * missing parent folders, and its boolean result is not checked, so a folder that cannot be
     * created only shows up later when something is written into it.
     */
    private fun makeDirectory() {
        destination_crop = File(Constant.outputPath + "/.Crop Folder")
        if (!destination_crop.exists()) {
            destination_crop.mkdirs()
        }
        destination_camera = File(Constant.outputPath + "/.Camera Folder")
        if (!destination_camera.exists()) {
            destination_camera.mkdirs()
        }
    }

    /**
     * Starts the merge as well as showing the dialog: it builds a non-cancelable full-screen
     * dialog, hands SinglePhotoMerger the input video, the output folder and a timestamped file
     * name, and only then shows the dialog. onSuccess, onFailure and onNotAvailable each dismiss
     * it through the progressDialog field.
     */
    fun showProgressDialog() {
        progressDialog =
            Dialog(
                this,
                R.style.DialogAnimation
            )
        progressDialog!!.getWindow()!!
            .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        // The no-title feature must be requested before setContentView on the next line, as on the
        // activity window, or the dialog throws.
        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.setContentView(R.layout.app_dialog_progress)
        // Neither back nor an outside tap can close this dialog; only the three merge callbacks
        // dismiss it.
        progressDialog!!.setCancelable(false)
        progressDialog!!.setCanceledOnTouchOutside(false)
        val animationView: LottieAnimationView =
            progressDialog!!.findViewById<View>(R.id.animation_view) as LottieAnimationView
        val progressText = progressDialog!!.findViewById<View>(R.id.txt_progress) as TextView
        // The animation is looked up by this file name in the app's assets.
        animationView.setAnimation("little_balls.json")
        progressText.setText("Creating Video....")
        // The merged file goes straight into the base output folder, the same one that holds the
        // crop and camera folders.
        val outputFile: String = Constant.outputPath
        // Reads the static video_input, so setview must already have copied the intent extra. The
        // millisecond timestamp gives names such as VideoPePhoto_<millis>.mp4, distinct for saves
        // started in different milliseconds.
        SinglePhotoMerger.with(this@VideoEditorActivity)
            .setFile(File(video_input)).setOutputPath(outputFile)
            .setOutputFileName("VideoPePhoto_" + System.currentTimeMillis() + ".mp4")
            .setCallback(this).Imgmerger()
        progressDialog!!.show()
    }

    private fun showInProgressToast() {
        Constant.ShowErrorToast(
            this,
            "Operation already in progress! Try again in a while."
        )
    }

    /**
     * Routes only confirmed single taps to play/pause, so the first tap of a double tap does not
     * toggle playback. The touch listener set on videoView in setview feeds it every event.
     */
    inner class SimpleGesture : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onClickVideoPlayPause()
            return true
        }
    }

    /**
     * Binds every view and wires all listeners, so it must finish before any click or sticker
     * callback runs. It also publishes this instance and the input path into companion fields,
     * loads every asset list, starts playback, sizes the video surface and finally clears any
     * frame left from an earlier instance.
     */
    private fun setview() {
        // Static reference to the current instance; it stays set until the next editor's setview
        // replaces it.
        video_editor_activity = this
        // Path of the video to edit, kept statically for showProgressDialog, setFrame and
        // SaveVideo. When the extra is missing it is null, and each MediaPlayer size probe below
        // skips its work.
        video_input = intent.getStringExtra(Constant.EXTRA_TRIM_VIDEO_PATH)


        main_app_layout = findViewById(R.id.main_app_layout)
        layout_surface_view = findViewById(R.id.layout_surface_view)
        videoView = findViewById<View>(R.id.videoView) as VideoView
        // Assigned before StickerButton on the next line, which calls setIcons on this view and
        // would otherwise hit an unassigned lateinit.
        stickerview = findViewById(R.id.sticker_View)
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


        // Every callback except deletion copies a touched TextSticker into textStickerEdit and its
        // text into Constant.sticker_text, so the color, font and shadow controls act on the text
        // sticker the user handled last. Drawable stickers are ignored and leave the previous
        // selection in place.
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

            // Deleting a sticker leaves textStickerEdit and Constant.sticker_text unchanged, so
            // they can still refer to the sticker just removed.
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

            // A double tap puts the add-text panel into edit mode: sticker_value 1 makes
            // rltv_addtext_done call UpdateTextSticker instead of adding a new sticker. The
            // sticker's text is copied into the EditText, the typing panel opens and the other
            // panels close.
            override fun onStickerDoubleTapped(sticker: Sticker) {
                if (sticker is TextSticker) {
                    Constant.sticker_value = 1
                    textStickerEdit = sticker
                    Constant.sticker_text = textStickerEdit.text.toString()
                    // Constant.sticker_text was set from toString on the line above, so the !!
                    // here cannot fail.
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

        // Listeners are attached only after all the lookups above, because clickListerevents reads
        // the lateinit views directly.
        clickListerevents()

        // Each set*Layout call binds one RecyclerView. All of them must run before the first
        // click, because nearly every onClick branch collapses all twelve sticker strips and an
        // unbound one would throw.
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
        // These three setups attach listeners that edit the selected text sticker; each does
        // nothing until AddSticker or UpdateTextSticker has set txtSticker_sticker.
        openTextColorLayout()
        openTextShadowLayout()
        openTextStyleLayout()
        // Playback starts at once; iv_play is hidden while the video plays and shown again by the
        // completion listener when it reaches the end.
        videoView!!.setVideoURI(Uri.parse(video_input))
        videoView!!.start()
        iv_play.visibility = View.GONE
        videoView!!.setOnCompletionListener { iv_play.visibility = View.VISIBLE }
        // On a playback error the view is resumed and false is returned, so VideoView still runs
        // its own error handling and informs the user.
        videoView!!.setOnErrorListener { mediaPlayer, what, extra ->
            videoView!!.resume()
            false
        }
        // The temporary image file goes on shared external storage when it is mounted, and into
        // the app's private files folder otherwise.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            temp_file = File(
                Environment.getExternalStorageDirectory(),
                Constant.TEMP_IMAGE_FILE_NAME
            )
        } else {
            temp_file = File(filesDir, Constant.TEMP_IMAGE_FILE_NAME)
        }


        // Reads the encoded pixel size of the input video. prepare runs synchronously on the UI
        // thread, and an IOException is only logged, leaving both sizes at their initial 0.
        try {
            if (video_input != null) {
                val mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(video_input)
                mediaPlayer.prepare()
                video_width = mediaPlayer.videoWidth
                video_height = mediaPlayer.videoHeight
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // The sticker view's layout width and height now replace the probed size, and the surface
        // layout is given the same pair, so the video surface and sticker layer share one box.
        // Layout params may hold MATCH_PARENT (-1) or WRAP_CONTENT (-2) instead of pixels.
        val lp = stickerview.layoutParams
        video_height = lp.height
        video_width = lp.width
        stickerview.setLayoutParams(lp)
        val lp2 = layout_surface_view.layoutParams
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
            // Returning true consumes each event, so the video view's own onTouchEvent is skipped
            // and only the gesture detector reacts.
            true
        }
        // Starts with no frame: this clears iv_frame and the static bitmapBorder, which would
        // otherwise carry a frame over from an earlier editor instance into the next merge.
        setFrame(null)
    }

    /**
     * Attaches the corner controls to stickerview: delete at the left top, resize/zoom at the right
     * top and flip at the right bottom. The left-bottom icon is never attached. Both branches
     * install the same three icons, so isAddText has no effect here.
     */
    private fun StickerButton() {
        val icon_delete: Drawable? = ContextCompat.getDrawable(this, R.drawable.icon_delete)
        val deleteIcon = BitmapStickerIcon(icon_delete, BitmapStickerIcon.LEFT_TOP)
        deleteIcon.iconEvent = DeleteIconEvent()

        val icon_resize: Drawable? = ContextCompat.getDrawable(this, R.drawable.icon_resize)
        val zoomIcon = BitmapStickerIcon(icon_resize, BitmapStickerIcon.RIGHT_TOP)
        zoomIcon.iconEvent = ZoomIconEvent()

        val icon_flip: Drawable? = ContextCompat.getDrawable(this, R.drawable.icon_flip)
        val flipIcon = BitmapStickerIcon(icon_flip, BitmapStickerIcon.RIGHT_BOTTOM)
        flipIcon.iconEvent = FlipHorizontallyEvent()

        // Created but never attached to the sticker view
        val icon_copy: Drawable? = ContextCompat.getDrawable(this, R.drawable.icon_flip)
        val copyIcon = BitmapStickerIcon(icon_copy, BitmapStickerIcon.LEFT_BOTTOM)

        if (isAddText) {
            stickerview.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon))
        } else {
            stickerview.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon))
        }
    }

    /**
     * Pattern shared by every sticker category: list one asset folder, store each entry as
     * "Folder/name" so assets.open can read it back, bind a StickerAdapter to a horizontal strip
     * and add a tap listener that turns the tapped asset into a DrawableSticker. For example a
     * file d1.png in Diwali is stored as "Diwali/d1.png".
     */
    private fun setDiwaliStickerLayout() {
        rv_stickerlist_diwali_list =
            findViewById<View?>(R.id.rv_sticker_diwali_list) as RecyclerView
        rv_stickerlist_diwali_list.hasFixedSize()
        rv_stickerlist_diwali_list.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        try {
            // If listing throws, the catch skips both the clear and the fill, so the list keeps
            // whatever it held before; a non-null field with a null listing throws at the !!
            // instead.
            val list = assets.list("Diwali")
            diwali_sticker_list?.run {
                clear()
                list!!.let {
                    it.forEachIndexed { index, s ->
                        add("Diwali/$s")
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // stickerAdapter is reassigned by every category setup, so after setview it holds
        // whichever adapter was built last, the navratri one given the call order there; each
        // RecyclerView keeps its own adapter regardless.
        stickerAdapter = StickerAdapter(this, diwali_sticker_list!!)
        rv_stickerlist_diwali_list.adapter = stickerAdapter
        rv_stickerlist_diwali_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                rv_stickerlist_diwali_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    // position indexes the same list the adapter was built from, so a tap maps
                    // straight to an asset path. A failure to open or decode the asset is caught
                    // and logged, and then no sticker is added and the strips stay open.
                    override fun onItemClick(view: View, position: Int) {
                        diwali_sticker_list?.run {
                            try {
                                val d = Drawable.createFromStream(
                                    assets.open(this.get(position)),
                                    null
                                )
                                // The sticker is added first, then every strip is closed and all
                                // category highlights reset, so one tap places one sticker and
                                // returns the user to the category row.
                                stickerview.addSticker(DrawableSticker(d))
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
                                subtoolstickerSelector()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                    }
                })
        )
    }

    /**
     * Same scheme as setDiwaliStickerLayout, applied to the Navratri asset folder and its strip.
     */
    private fun setNavratriStickerLayout() {
        rv_stickerlist_navratri_list =
            findViewById<View?>(R.id.rv_sticker_navratri_list) as RecyclerView
        rv_stickerlist_navratri_list.hasFixedSize()
        rv_stickerlist_navratri_list.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        try {
            val list = assets.list("Navratri")
            navratri_sticker_list?.run {
                clear()
                list!!.let {
                    it.run {
                        forEachIndexed { index, s ->
                            add("Navratri/$s")
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        stickerAdapter = StickerAdapter(this, navratri_sticker_list!!)
        rv_stickerlist_navratri_list.adapter = stickerAdapter
        rv_stickerlist_navratri_list.addOnItemTouchListener(RecyclerItemClickListener(this, rv_stickerlist_navratri_list, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                navratri_sticker_list?.let {
                    try {
                        // The field is read again with !! inside its own let; on the UI thread
                        // nothing can null it between the check and this read.
                        val input: InputStream = assets.open(navratri_sticker_list!![position])
                        val d = Drawable.createFromStream(input, null)
                        stickerview.addSticker(DrawableSticker(d))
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
                        subtoolstickerSelector()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        }))
    }

    /**
     * Same scheme over the Janmashtami asset folder. The stored prefix uses that exact spelling,
     * because asset lookups must match the folder name character for character.
     */
    private fun setJanmastamiStickerLayout() {
        rv_stickerlist_janmastami_list =
            findViewById<View?>(R.id.rv_sticker_janmastami_list) as RecyclerView
        rv_stickerlist_janmastami_list.hasFixedSize()
        rv_stickerlist_janmastami_list.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        try {
            val list = assets.list("Janmashtami")
            janmastami_sticker_list?.run {
                clear()
                list!!.let {
                    it.forEachIndexed { index, s ->
                        add("Janmashtami/$s")
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        stickerAdapter = StickerAdapter(this, janmastami_sticker_list!!)
        rv_stickerlist_janmastami_list.adapter = stickerAdapter
        rv_stickerlist_janmastami_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                rv_stickerlist_janmastami_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        janmastami_sticker_list?.run {
                            try {
                                val d = Drawable.createFromStream(
                                    assets.open(this.get(position)),
                                    null
                                )
                                stickerview.addSticker(DrawableSticker(d))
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
                                subtoolstickerSelector()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                    }
                })
        )
    }

    /**
     * Same scheme for the Holi asset folder, built with an explicit LinearLayoutManager variable.
     */
    private fun setHoliStickerLayout() {
        rv_stickerlist_holi_list = findViewById(R.id.rv_sticker_holi_list)
        rv_stickerlist_holi_list.hasFixedSize()
        val mLayoutManager =
            LinearLayoutManager(
                this@VideoEditorActivity,
                LinearLayoutManager.HORIZONTAL, false
            )
        rv_stickerlist_holi_list.layoutManager = mLayoutManager

        try {
            val list = assets.list("Holi")
            // A null list field skips the fill, but the adapter creation below dereferences it
            // with !!, so each category list field must stay non-null.
            if (holi_sticker_list != null) {
                holi_sticker_list!!.clear()
                for (stickerpath in list!!) {
                    holi_sticker_list!!.add("Holi/$stickerpath")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        stickerAdapter = StickerAdapter(this@VideoEditorActivity, holi_sticker_list!!)
        rv_stickerlist_holi_list.adapter = stickerAdapter

        rv_stickerlist_holi_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this@VideoEditorActivity, rv_stickerlist_holi_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        if (holi_sticker_list != null) {
                            try {
                                val ims = assets.open(holi_sticker_list!![position])
                                val d = Drawable.createFromStream(ims, null)
                                stickerview.addSticker(DrawableSticker(d))

                                //close all sticker list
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
                                subtoolstickerSelector()
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                    }
                })
        )
    }

    /**
     * Same scheme for the asset folder spelled Rakhii; the stored prefix repeats that spelling so
     * assets.open finds each file.
     */
    private fun setRakhiStickerLayout() {
        rv_stickerlist_rakhi_list = findViewById(R.id.rv_sticker_rakhi_list)
        rv_stickerlist_rakhi_list.hasFixedSize()
        val mLayoutManager =
            LinearLayoutManager(
                this@VideoEditorActivity,
                LinearLayoutManager.HORIZONTAL, false
            )
        rv_stickerlist_rakhi_list.layoutManager = mLayoutManager

        try {
            val list = assets.list("Rakhii")
            if (rakhi_sticker_list != null) {
                rakhi_sticker_list!!.clear()
                for (stickerpath in list!!) {
                    rakhi_sticker_list!!.add("Rakhii/$stickerpath")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        stickerAdapter = StickerAdapter(this@VideoEditorActivity, rakhi_sticker_list!!)
       rv_stickerlist_rakhi_list.adapter = stickerAdapter

        rv_stickerlist_rakhi_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this@VideoEditorActivity, rv_stickerlist_rakhi_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        if (rakhi_sticker_list != null) {
                            try {
                                val ims = assets.open(rakhi_sticker_list!![position])
                                val d = Drawable.createFromStream(ims, null)
                                stickerview.addSticker(DrawableSticker(d))

                                //close all sticker list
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
                                subtoolstickerSelector()
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                    }
                })
        )
    }

    /**
     * Same scheme for the Ganesha asset folder and its strip.
     */
    private fun setGaneshaStickerLayout() {
        rv_stickerlist_ganesha_list = findViewById(R.id.rv_sticker_ganesha_list)
        rv_stickerlist_ganesha_list.hasFixedSize()
        val mLayoutManager =
            LinearLayoutManager(
                this@VideoEditorActivity,
                LinearLayoutManager.HORIZONTAL, false
            )
        rv_stickerlist_ganesha_list.layoutManager = mLayoutManager

        try {
            val list = assets.list("Ganesha")
            if (ganesha_sticker_list != null) {
                ganesha_sticker_list!!.clear()
                for (stickerpath in list!!) {
                    ganesha_sticker_list!!.add("Ganesha/$stickerpath")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        stickerAdapter = StickerAdapter(this@VideoEditorActivity, ganesha_sticker_list!!)
        rv_stickerlist_ganesha_list.adapter = stickerAdapter

        rv_stickerlist_ganesha_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this@VideoEditorActivity, rv_stickerlist_ganesha_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        if (ganesha_sticker_list != null) {
                            try {
                                val ims = assets.open(ganesha_sticker_list!![position])
                                val d = Drawable.createFromStream(ims, null)
                                stickerview.addSticker(DrawableSticker(d))

                                //close all sticker list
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
                                subtoolstickerSelector()
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                    }
                })
        )
    }

    /**
     * Same scheme for the asset folder spelled Independance; the stored prefix must keep that
     * spelling to match the folder.
     */
    private fun setIndepStickerLayout() {
        rv_stickerlist_independence_list = findViewById<RecyclerView>(R.id.rv_sticker_indep_list)
        // !! on a lateinit property of non-null type changes nothing; reading it before assignment
        // already throws before the !! is reached.
        rv_stickerlist_independence_list!!.hasFixedSize()

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_stickerlist_independence_list!!.layoutManager = layoutManager

        try {
            val list = assets.list("Independance")
            if (independence_sticker_list != null) {
                independence_sticker_list?.clear()
                for (s in list!!) {
                    independence_sticker_list!!.add("Independance/" + s)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        stickerAdapter = StickerAdapter(this, independence_sticker_list!!)
        rv_stickerlist_independence_list!!.adapter = stickerAdapter
        rv_stickerlist_independence_list!!.addOnItemTouchListener(
            RecyclerItemClickListener(this, rv_stickerlist_independence_list!!, object :
                RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    if (independence_sticker_list != null) {
                        try {
                            val drawable = Drawable.createFromStream(
                                assets.open(
                                    independence_sticker_list!![position]
                                ), null
                            )

                            // Wrapping the drawable in a DrawableSticker is what lets the sticker
                            // view move, zoom, flip and delete it with the corner icons set in
                            // StickerButton.
                            val drawableSticker=DrawableSticker(drawable)
                            stickerview.addSticker(drawableSticker)

                            // Close every sticker strip once a sticker is placed
                            collapse(rv_stickeremogi_list!!)
                            collapse(rv_stickerbday_list!!)
                            collapse(rv_stickertext_list!!)
                            collapse(rv_lovestickerlist_list!!)
                            collapse(rv_stickerlist_baby_list!!)
                            collapse(rv_stickerlist_independence_list!!)
                            collapse(rv_stickerlist_ganesha_list!!)
                            collapse(rv_stickerlist_holi_list!!)
                            collapse(rv_stickerlist_rakhi_list!!)
                            collapse(rv_stickerlist_janmastami_list!!)
                            collapse(rv_stickerlist_navratri_list!!)
                            collapse(rv_stickerlist_diwali_list!!)
                            subtoolstickerSelector()
                        } catch (e2: Exception) {
                            e2.printStackTrace()
                        }
                    }
                }

                override fun onItemLongClick(view: View?, position: Int) {
                }
            }
        ))
    }

    /**
     * Same scheme for the Baby asset folder; its RecyclerView is looked up by the id
     * rv_stickerbaby_list.
     */
    private fun setBabyStickerLayout() {
        rv_stickerlist_baby_list = findViewById<RecyclerView>(R.id.rv_stickerbaby_list)
        rv_stickerlist_baby_list!!.hasFixedSize()

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_stickerlist_baby_list!!.layoutManager = layoutManager

        try {
            val list = assets.list("Baby")
            if (baby_sticker_list != null) {
                baby_sticker_list?.clear()
                for (s in list!!) {
                    baby_sticker_list!!.add("Baby/" + s)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        stickerAdapter = StickerAdapter(this, baby_sticker_list!!)
        rv_stickerlist_baby_list!!.adapter = stickerAdapter
        rv_stickerlist_baby_list!!.addOnItemTouchListener(
            RecyclerItemClickListener(this, rv_stickerlist_baby_list!!, object:
                RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    if (baby_sticker_list != null) {
                        try {
                            val inputStream = assets.open(
                                baby_sticker_list!![position])
                            val drawable = Drawable.createFromStream(inputStream, null)
                            val sticker = DrawableSticker(drawable)
                            stickerview.addSticker(sticker)

                            // Close every sticker strip once a sticker is placed
                            collapse(rv_stickeremogi_list!!)
                            collapse(rv_stickerbday_list!!)
                            collapse(rv_stickertext_list!!)
                            collapse(rv_lovestickerlist_list!!)
                            collapse(rv_stickerlist_baby_list!!)
                            collapse(rv_stickerlist_independence_list!!)
                            collapse(rv_stickerlist_ganesha_list!!)
                            collapse(rv_stickerlist_holi_list!!)
                            collapse(rv_stickerlist_rakhi_list!!)
                            collapse(rv_stickerlist_janmastami_list!!)
                            collapse(rv_stickerlist_navratri_list!!)
                            collapse(rv_stickerlist_diwali_list!!)
                            subtoolstickerSelector()
                        } catch (e2: Exception) {
                            e2.printStackTrace()
                        }
                    }
                }

                override fun onItemLongClick(view: View?, position: Int) {
                }
            }
        ))
    }

    /**
     * Same scheme for the Love asset folder; its RecyclerView is looked up by the id
     * rv_stickerlist_love.
     */
    private fun setLoveStickerlayout() {
        rv_lovestickerlist_list = findViewById<RecyclerView>(R.id.rv_stickerlist_love)
        rv_lovestickerlist_list!!.hasFixedSize()

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_lovestickerlist_list!!.layoutManager = layoutManager

        try {
            val list = assets.list("Love")
            if (love_sticker_list != null) {
                love_sticker_list?.clear()
                for (s in list!!) {
                    love_sticker_list!!.add("Love/" + s)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        stickerAdapter = StickerAdapter(this, love_sticker_list!!)
        rv_lovestickerlist_list!!.adapter = stickerAdapter
        rv_lovestickerlist_list!!.addOnItemTouchListener(
            RecyclerItemClickListener(this, rv_lovestickerlist_list!!, object :
                RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    if (love_sticker_list != null) {
                        try {
                            val inputStream = assets.open(
                                love_sticker_list!![position])
                            val drawable = Drawable.createFromStream(inputStream, null)
                            val sticker = DrawableSticker(drawable)
                            stickerview.addSticker(sticker)

                            // Close every sticker strip once a sticker is placed
                            collapse(rv_stickeremogi_list!!)
                            collapse(rv_stickerbday_list!!)
                            collapse(rv_stickertext_list!!)
                            collapse(rv_lovestickerlist_list!!)
                            collapse(rv_stickerlist_baby_list!!)
                            collapse(rv_stickerlist_independence_list!!)
                            collapse(rv_stickerlist_ganesha_list!!)
                            collapse(rv_stickerlist_holi_list!!)
                            collapse(rv_stickerlist_rakhi_list!!)
                            collapse(rv_stickerlist_janmastami_list!!)
                            collapse(rv_stickerlist_navratri_list!!)
                            collapse(rv_stickerlist_diwali_list!!)
                            subtoolstickerSelector()
                        } catch (e2: Exception) {
                            e2.printStackTrace()
                        }
                    }
                }

                override fun onItemLongClick(view: View?, position: Int) {
                }
            }
        ))
    }

    //Text Sticker
    private fun setTextStickerlayout() {
        // Text here means ready-made images from the Text asset folder, not typed TextSticker
        // objects; a tap adds one as a plain DrawableSticker, which the text tools do not act on.
        rv_stickertext_list = findViewById(R.id.rv_stickertext_list) as RecyclerView
        rv_stickertext_list.hasFixedSize()
        rv_stickertext_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val assestManager: AssetManager = getAssets()

        try {
            val list = assestManager.list("Text")
            if (sticker_list_text != null) {
                sticker_list_text!!.clear()

                for (file in list!!) {
                    sticker_list_text!!.add("Text/$file")
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }


        stickerAdapter = StickerAdapter(this, sticker_list_text!!)
        rv_stickertext_list.adapter = stickerAdapter

        rv_stickertext_list.addOnItemTouchListener(RecyclerItemClickListener(this, rv_stickertext_list, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (sticker_list_text != null) {
                    try {
                        val drawable: Drawable? = Drawable.createFromStream(assets.open(sticker_list_text!![position]), null)
                        stickerview.addSticker(DrawableSticker(drawable))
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


                       subtoolstickerSelector()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Logged at error level on every tap that passes the null check, whether or
                    // not the sticker was added.
                    Log.e("clicked text :", "clicked text")
                }

            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        }))
    }


    //Birthday Sticker
    private fun setBdayStickerlayout() {
        // Same scheme for the Birthday asset folder, using an explicit AssetManager reference for
        // the listing.
        rv_stickerbday_list = findViewById(R.id.rv_stickerbday_list) as RecyclerView
        rv_stickerbday_list.hasFixedSize()
        rv_stickerbday_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val assestManager: AssetManager = getAssets()

        try {
            val list = assestManager.list("Birthday")

            if (sticker_list_bday != null) {
                sticker_list_bday!!.clear()
                for (file in list!!) {
                    sticker_list_bday!!.add("Birthday/$file")
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }


        stickerAdapter = StickerAdapter(this, sticker_list_bday!!)
        rv_stickerbday_list.adapter = stickerAdapter

        rv_stickerbday_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                rv_stickerbday_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        if (sticker_list_bday != null) {
                            try {
                                val drawable: Drawable? = Drawable.createFromStream(assets.open(sticker_list_bday!![position]), null)
                                stickerview.addSticker(DrawableSticker(drawable))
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

                               subtoolstickerSelector()
                                Log.e("clicked bday :", "clicked bday")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int) {

                    }


                }
            )
        )
    }


    //Emogi Sticker
    private fun setEmojiStickerlayout() {
        // Same scheme for the Emoji asset folder; this is the first category setup that setview
        // runs.
        rv_stickeremogi_list = findViewById(R.id.rv_stickeremogi_list) as RecyclerView
        rv_stickeremogi_list.hasFixedSize()
        rv_stickeremogi_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val assestManager: AssetManager = getAssets()

        try {
            val list = assestManager.list("Emoji")

            if (sticker_list_emogi != null) {
                sticker_list_emogi!!.clear()
                for (file in list!!) {
                    sticker_list_emogi!!.add("Emoji/$file")
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }

        stickerAdapter = StickerAdapter(this, sticker_list_emogi!!)
        rv_stickeremogi_list.adapter = stickerAdapter

        rv_stickeremogi_list.addOnItemTouchListener(RecyclerItemClickListener(this, rv_stickeremogi_list, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (sticker_list_emogi != null) {
                    try {
                        val drawable: Drawable? = Drawable.createFromStream(assets.open(sticker_list_emogi!![position]), null)
                        stickerview.addSticker(DrawableSticker(drawable))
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

                       subtoolstickerSelector()
                        Log.e("clicked emogi :", "clicked emogi")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        }))
    }

    //========================= Frame List Start =========================

    private fun setFrameLayout() {

        /**
         * Frame List
         */

        rv_framelist_list = findViewById(R.id.rv_framelist_list)
        rv_framelist_list.hasFixedSize()
        rv_framelist_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)


        try {
            // The frame list is built like the sticker lists, but a tap on position 0 removes the
            // frame instead of loading it, so whichever file the Frame listing returns first
            // serves as the no-frame entry.
            var arrFile = assets.list("Frame")
            if (this.frame_list != null) {
                frame_list!!.clear()
                for (i in arrFile!!.indices) {
                    frame_list!!.add("Frame/" + arrFile[i])
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }


        // Frames get their own adapter field, so building the sticker strips does not replace this
        // one.
        frameListAdapter = FrameAdapter(this, frame_list!!)
        rv_framelist_list.adapter = frameListAdapter

        rv_framelist_list.addOnItemTouchListener(RecyclerItemClickListener(this, rv_framelist_list, object : RecyclerItemClickListener.OnItemClickListener {

            override fun onItemClick(view: View, position: Int) {

                // The first entry clears the frame
                if (position == 0) {
                    setFrame(null)
                } else {

                    try {
                        var item = frame_list!![position]
                        // getBitmapFromAssets returns null on an IOException, and setFrame(null)
                        // then clears the frame, so a frame asset that cannot be opened behaves
                        // like entry 0.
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

    /**
     * Shows the frame bitmap unscaled in iv_frame and stores a copy scaled to the video's pixel
     * size in the static bitmapBorder for the merge; null clears both. Each non-null call probes
     * the video again with a new MediaPlayer, so the scale uses the encoded width and height
     * rather than the layout sizes that setview copied in.
     */
    private fun setFrame(frame: Bitmap?) {

        if (frame != null) {
            try {
                val mp = MediaPlayer()
                // With no input path the probe is skipped and the sizes keep their last values,
                // which after setview are the sticker view's layout sizes.
                if (video_input != null) {

                    // video_input!! is safe here because the null check just above runs on the
                    // same thread.
                    mp.setDataSource(video_input!!)
                    mp.prepare()
                    video_width = mp.videoWidth
                    video_height = mp.videoHeight
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }


            iv_frame.setImageBitmap(frame)
            // Scaled by BitmapUtil to the width and height read just above, while iv_frame keeps
            // the unscaled bitmap for display.
            bitmapBorder = BitmapUtil.scaleBitmap(frame, video_width, video_height)
        } else {
            iv_frame.setImageBitmap(null)
            bitmapBorder = null
        }

    }

    /**
     * Decodes an image URI at reduced size in two passes: a bounds-only pass finds the longer
     * side, then a real decode uses a power-of-two inSampleSize. With THUMBNAIL_SIZE 80, a
     * 4000x3000 image has longer side 4000, 4000/80 is 50, highestOneBit(50) is 32, so the result
     * is roughly 125x93.
     */
    @Throws(FileNotFoundException::class, IOException::class)
    fun getThumbnail(uri: Uri): Bitmap? {
        var inputStream = contentResolver.openInputStream(uri)
        var onlyBoundsOptions = BitmapFactory.Options()
        // inJustDecodeBounds makes decodeStream return no bitmap and fill only outWidth and
        // outHeight, which is why the stream is opened a second time for the real decode.
        onlyBoundsOptions.inJustDecodeBounds = true
        onlyBoundsOptions.inDither = true//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888//optional
        BitmapFactory.decodeStream(inputStream, null, onlyBoundsOptions)
        inputStream!!.close()
        // -1 in either size means the bounds pass could not read the image; the method then
        // returns null without a second decode.
        if (onlyBoundsOptions.outWidth == -1 || onlyBoundsOptions.outHeight == -1)
            return null

        val originalSize = if (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth)
            onlyBoundsOptions.outHeight
        else
            onlyBoundsOptions.outWidth

        val ratio = if (originalSize > THUMBNAIL_SIZE)
            (originalSize / THUMBNAIL_SIZE).toDouble()
        else
            1.0

        val bitmapOptions = BitmapFactory.Options()
        // A power of two is chosen because the decoder rounds any other inSampleSize down to a
        // power of two anyway.
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio)
        bitmapOptions.inDither = true//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
        inputStream = contentResolver.openInputStream(uri)
        val bitmap = BitmapFactory.decodeStream(inputStream, null, bitmapOptions)
        // openInputStream can return null; the !! then throws a NullPointerException out of this
        // method.
        inputStream!!.close()
        return bitmap
    }

    /**
     * Every main, category and text sub-tool button shares this activity as its one listener.
     * iv_done is matched in onClick by R.id.img_done, the id it was looked up with; rl_txtcolor
     * and rltv_stickertype are registered but onClick has no branch for their ids, so taps on them
     * do nothing.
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


    /**
     * Pausing stores currentPosition in stop_position; resuming seeks there before start. onPause
     * saves the same field and onResume restores it, so all three share one position.
     */
    private fun onClickVideoPlayPause() {
        if (videoView!!.isPlaying) {
            iv_play.visibility = View.VISIBLE
            stop_position = videoView!!.currentPosition
            videoView!!.pause()
        } else {
            iv_play.visibility = View.GONE
            videoView!!.seekTo(stop_position)
            videoView!!.start()
        }
    }

    // Click handling for the editor toolbar, sticker and text buttons, and the panels they expand or collapse.
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onClick(v: View) {
        when (v.id) {
            // Text tool toggle. If its panel is open, it is closed, the sub-tool highlights reset
            // and all four main buttons cleared; otherwise the other three buttons are dimmed with
            // main_btn_disable, add_text_layout opens, and every other panel and strip closes.
            dev.andro.video.photo.R.id.btn_Text -> {
                if (this.add_text_layout.visibility == View.VISIBLE) {
                    collapse(this.add_text_layout)
                    subtooltextSelector()
                    this.btn_img.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                    this.btn_stickers.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                    this.btn_frame.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                    this.btn_text.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                    // The early return keeps the opening branch below from running on the same
                    // tap.
                    return
                }
                this.btn_img.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_stickers.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_frame.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_text.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                expand(this.add_text_layout)
                collapse(this.rltv_stickertype)
                collapse(this.rltv_edittext)
                collapse(this.rl_txttype)
                collapse(this.rl_txtshadow)
                collapse(this.rl_txtcolor)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
            }
            // Same toggle pattern for the frame list panel; opening it also closes the text panel
            // and typing panel, so only one main panel is open at a time.
            dev.andro.video.photo.R.id.btn_frame -> {
                if (this.rltv_framelist.visibility == View.VISIBLE) {
                    collapse(this.rltv_framelist)
                    this.btn_img.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                    this.btn_stickers.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                    this.btn_frame.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                    this.btn_text.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                    return
                }
                this.btn_img.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_stickers.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_text.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_frame.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                expand(this.rltv_framelist)
                collapse(this.rltv_stickertype)
                collapse(this.rltv_edittext)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
            }
            // Closes every panel and strip, then shows the camera/gallery chooser; the chooser's
            // dismiss listener clears the dimmed foregrounds again.
            dev.andro.video.photo.R.id.btn_img -> {
                this.btn_stickers.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_text.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_frame.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_img.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.rltv_stickertype)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                showDialog()
            }
            // Both branches reset the category highlights and close every strip; only the else
            // branch opens the category row and dims the other main buttons, so a second tap
            // closes the row and clears all four buttons.
            dev.andro.video.photo.R.id.btn_stickers -> if (this.rltv_stickertype.visibility == View.VISIBLE) {
                this.btn_stickers.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                this.btn_text.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                this.btn_frame.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                this.btn_img.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                subtoolstickerSelector()
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.rltv_stickertype)
            } else {
                this.btn_img.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_text.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_frame.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_stickers.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                subtoolstickerSelector()
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                expand(this.rltv_stickertype)
                collapse(this.add_text_layout)
                collapse(this.rltv_edittext)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
            }
            // The back arrow ends the editor the same way as the system back key.
            dev.andro.video.photo.R.id.iv_back -> backScreen()
            // Every panel and strip is closed, then SaveVideo snapshots the sticker layer and
            // starts the merge.
            dev.andro.video.photo.R.id.img_done -> {
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.rltv_stickertype)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                SaveVideo()
            }
            // New-text mode: sticker_value 0 tells rltv_addtext_done to add a fresh sticker, and
            // the EditText is emptied. If the typing panel is already open, the same tap just
            // closes it after the text has been cleared.
            dev.andro.video.photo.R.id.rl_add_text -> {
                dev.andro.video.photo.utils.Constant.sticker_value = 0
                if (dev.andro.video.photo.utils.Constant.sticker_value == 0) {
                    dev.andro.video.photo.utils.Constant.sticker_text = ""
                }
                // sticker_text was set to an empty string just above, so the !! cannot fail here.
                this.edittext_sticker.setText(Editable.Factory.getInstance().newEditable(dev.andro.video.photo.utils.Constant.sticker_text!!))
                if (this.rltv_edittext.visibility == View.VISIBLE) {
                    collapse(this.rltv_edittext)
                    subtooltextSelector()
                    return
                }
                expand(this.rltv_edittext)
                collapse(this.rltv_stickertype)
                collapse(this.rl_txttype)
                collapse(this.rl_txtshadow)
                collapse(this.rl_txtcolor)
                collapse(this.rltv_framelist)
                subtooltextSelector()
                this.rl_add_text.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
            }
            // The color, font and shadow tools each check isAddText first and show a toast until a
            // text sticker has been added or updated.
            dev.andro.video.photo.R.id.rl_text_color -> AddTextColor()
            // Acts only while the text panel is visible; it then closes every panel and strip and
            // resets both the category and text sub-tool highlights.
            dev.andro.video.photo.R.id.rl_text_close -> if (this.add_text_layout.visibility == View.VISIBLE) {
                collapse(this.rltv_stickertype)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtshadow)
                collapse(this.rl_txtcolor)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.rltv_stickertype)
                subtoolstickerSelector()
                subtooltextSelector()
            }
            dev.andro.video.photo.R.id.rl_text_font -> AddTextFontStyle()
            dev.andro.video.photo.R.id.rl_text_shadow -> AddTextShadow()
            // Commits the typed text. sticker_value 0 with non-empty text adds a new sticker; 1
            // with non-empty text rewrites textStickerEdit; every other case shows a toast. For
            // example, after rl_add_text typing Hi adds a sticker, after a double tap it replaces
            // that sticker's text. The typing panel closes in every case.
            dev.andro.video.photo.R.id.rltv_addtext_done -> {
                // Requires some view to hold focus, because hideKeyboard dereferences
                // getCurrentFocus() with !!.
                hideKeyboard(this)
                if (dev.andro.video.photo.utils.Constant.sticker_value == 0 && this.edittext_sticker.text.length != 0) {
                    AddTextSticker()
                } else if (dev.andro.video.photo.utils.Constant.sticker_value == 1) {
                    if (this.edittext_sticker.text.length != 0) {
                        UpdateTextSticker()
                    } else {
                        Constant.ShowErrorToast(this, "Please add text first!")
                    }
                } else {
                    Constant.ShowErrorToast(this, "Please add text first!")
                }
                collapse(this.rltv_edittext)
                subtooltextSelector()
            }
            // Acts only while the frame list is visible, then closes all panels and strips.
            dev.andro.video.photo.R.id.rltv_framelist_close -> if (this.rltv_framelist.visibility == View.VISIBLE) {
                collapse(this.rltv_stickertype)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
            }
            // Acts only while the category row is visible; it resets the category highlights and
            // closes the row together with every strip and panel.
            dev.andro.video.photo.R.id.rltv_stickertype_close -> if (this.rltv_stickertype.visibility == View.VISIBLE) {
                subtoolstickerSelector()
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.rltv_stickertype)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            // Category toggle, the same for all twelve categories below: an open strip is closed
            // and highlights reset; otherwise highlights reset first, this button is marked
            // pressed, its strip opens and every other strip and the text and frame panels close.
            dev.andro.video.photo.R.id.rltv_sticker_baby -> if (this.rv_stickerlist_baby_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerlist_baby_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_baby.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                expand(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            // Birthday category, same toggle pattern; the pressed drawable goes on after the reset
            // so the reset cannot undo it.
            dev.andro.video.photo.R.id.rltv_sticker_birthday -> if (this.rv_stickerbday_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerbday_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_birthday.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                expand(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            dev.andro.video.photo.R.id.rltv_sticker_diwali -> if (this.rv_stickerlist_diwali_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerlist_diwali_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_diwali.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                expand(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            // Emoji category, same toggle pattern, opening the emoji strip.
            dev.andro.video.photo.R.id.rltv_sticker_emogi -> if (this.rv_stickeremogi_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickeremogi_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_emogi.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                expand(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
            }
            dev.andro.video.photo.R.id.rltv_sticker_ganesha -> if (this.rv_stickerlist_ganesha_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerlist_ganesha_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_ganesha.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                expand(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            dev.andro.video.photo.R.id.rltv_sticker_holi -> if (this.rv_stickerlist_holi_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerlist_holi_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_holi.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                expand(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            dev.andro.video.photo.R.id.rltv_sticker_independance -> if (this.rv_stickerlist_independence_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerlist_independence_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_independence.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                expand(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            dev.andro.video.photo.R.id.rltv_sticker_janmastami -> if (this.rv_stickerlist_janmastami_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerlist_janmastami_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_janmastami.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                expand(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            dev.andro.video.photo.R.id.rltv_sticker_love -> if (this.rv_lovestickerlist_list.visibility == View.VISIBLE) {
                collapse(this.rv_lovestickerlist_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_love.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                expand(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtshadow)
                collapse(this.rl_txtcolor)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            dev.andro.video.photo.R.id.rltv_sticker_navratri -> if (this.rv_stickerlist_navratri_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerlist_navratri_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_navratri.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                expand(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            dev.andro.video.photo.R.id.rltv_sticker_rakhi -> if (this.rv_stickerlist_rakhi_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerlist_rakhi_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_rakhi.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                expand(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            // Text-image category, same toggle pattern; its strip holds images from the Text asset
            // folder, not typed text stickers.
            dev.andro.video.photo.R.id.rltv_sticker_text -> if (this.rv_stickertext_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickertext_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_text.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                expand(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtshadow)
                collapse(this.rl_txtcolor)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
        }
    }

    /**
     * Hides the soft keyboard using the window token of whichever view has focus; the context
     * parameter only supplies the input method service, and the focus comes from this activity.
     */
    fun hideKeyboard(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        val view: View? = getCurrentFocus()
        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    /**
     * Resets all twelve category buttons to sub_tool_bg_normal. Callers then put
     * sub_tool_bg_pressed on one button, so this reset must run before that, never after, or it
     * would clear the new highlight.
     */
    @SuppressLint("NewApi")
    private fun subtoolstickerSelector() {
        rltv_sticker_emogi.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_birthday.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_text.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_love.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_baby.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_independence.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_ganesha.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_holi.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_rakhi.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_janmastami.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_navratri.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_diwali.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
    }

    /**
     * Same reset for the four text sub-tool buttons; it runs before a pressed state is applied and
     * whenever a text panel closes.
     */
    @SuppressLint("NewApi")
    private fun subtooltextSelector() {
        rl_add_text.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rl_text_color.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rl_text_font.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rl_text_shadow.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
    }

    /**
     * Opens the shadow controls only after a text sticker has been added or updated; isAddText is
     * static and is never set back to false in this class, so a later editor instance inherits it.
     * An open panel is simply closed and the highlights reset.
     */
    @SuppressLint("NewApi")
    private fun AddTextShadow() {
        if (isAddText) {
            if (rl_txtshadow.visibility == View.VISIBLE) {
                collapse(rl_txtshadow)
                subtooltextSelector()
            } else {
                subtooltextSelector()
                rl_txtshadow.foreground = ContextCompat.getDrawable(
                    this,
                    R.drawable.sub_tool_bg_pressed
                )
                expand(rl_txtshadow)
                collapse(rltv_edittext)
                collapse(rltv_stickertype)
                collapse(rl_txttype)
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

    /**
     * Same gate and toggle as AddTextShadow, opening the font list panel rl_txttype and closing
     * the others.
     */
    @SuppressLint("NewApi")
    private fun AddTextFontStyle() {
        if (isAddText) {
            if (rl_txttype.visibility == View.VISIBLE) {
                collapse(rl_txttype)
                subtooltextSelector()
            } else {
                subtooltextSelector()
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

    /**
     * Same gate and toggle for the color panel; here the pressed state goes on the rl_text_color
     * button.
     */
    @SuppressLint("NewApi")
    private fun AddTextColor() {
        if (isAddText) {
            if (rl_txtcolor.visibility == View.VISIBLE) {
                collapse(rl_txtcolor)
                subtooltextSelector()
            } else {
                subtooltextSelector()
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

    /**
     * Saving runs in this order: mark save_video so onResume stops restarting playback, pause,
     * finish the video list screen, capture the sticker layer while it is locked, read the video's
     * encoded size, scale the capture to it into bitmapSticker, then start the merge through
     * showProgressDialog.
     */
    private fun SaveVideo() {
        save_video = 1
        if (videoView!!.isPlaying()) {
            videoView!!.pause()
            iv_play.visibility = View.VISIBLE
        }
        // The list screen is finished through its static reference, so it is no longer on the back
        // stack behind the result screen.
        if (VideoListActivity.videoListactivity != null) {
            VideoListActivity.videoListactivity!!.finish()
        }
        // Hidden before the capture, so after a save the video is paused with no play icon.
        iv_play.visibility = View.GONE
        // isLocked is set only while the drawing cache is built and cleared right after.
        stickerview.isLocked = true
        stickerview.buildDrawingCache()
        val stickerBitmap = stickerview.getDrawingCache()
        stickerview.isDrawingCacheEnabled = false
        stickerview.isLocked = false
        // Read the source video's dimensions so the sticker overlay can be scaled to match
        try {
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
        // Stored statically just before showProgressDialog starts the merge; the size read above
        // decides its dimensions, and an IOException there leaves the previous sizes in use.
        bitmapSticker = BitmapUtil.scaleBitmap(stickerBitmap, video_width, video_height)
        showProgressDialog()
    }

    /**
     * Returns null instead of throwing when the asset cannot be opened; decodeStream also returns
     * null for data it cannot decode.
     */
    @Throws(IOException::class)
    fun getBitmapFromAssets(filename: String): Bitmap? = try {
        BitmapFactory.decodeStream(assets.open(filename))
    } catch (ioException: IOException) {
        null
    }

    /**
     * Adds a new text sticker from the EditText. isAddText unlocks the color, font and shadow
     * tools, and AddSticker sets txtSticker_sticker, which their listeners check before acting.
     */
    fun AddTextSticker() {
        Constant.sticker_text = edittext_sticker.text.toString()
        isAddText = true
        AddSticker(Constant.sticker_text!!, this@VideoEditorActivity)
    }

    /**
     * Rewrites the text of textStickerEdit, the sticker chosen by the last sticker callback,
     * instead of adding a new one.
     */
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

    /**
     * Camera/gallery chooser. Each option dismisses the dialog, builds a fresh ImagePicker and
     * starts it; the picked image then flows through refreshImagePicker's callback into the crop
     * screen, and the crop result comes back in onActivityResult.
     */
    @SuppressLint("NewApi")
    private fun showDialog() {
        try {
            val dialog = Dialog(this@VideoEditorActivity)
            val localWindow = dialog.window
            localWindow!!.setBackgroundDrawableResource(R.color.transparent)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.camera_gallery_dialog)

            val rel_camera: RelativeLayout
            val rel_gallery: RelativeLayout

            rel_camera = dialog.findViewById(R.id.rel_camera) as RelativeLayout
            rel_gallery = dialog.findViewById(R.id.rel_gallery) as RelativeLayout

            rel_camera.setOnClickListener {
                dialog.dismiss()
                refreshImagePicker()
                imagePicker!!.openCamera()
            }

            rel_gallery.setOnClickListener {
                dialog.dismiss()
                refreshImagePicker()
                imagePicker!!.choosePicture(false)
            }

            dialog.show()
            // Set after show, still in time because dismissal needs a later tap; it clears all
            // four main button foregrounds whichever way the dialog ends.
            dialog.setOnDismissListener {
                btn_stickers.foreground = ColorDrawable(ContextCompat.getColor(this@VideoEditorActivity, R.color.transparent))
                btn_text.foreground = ColorDrawable(ContextCompat.getColor(this@VideoEditorActivity, R.color.transparent))
                btn_frame.foreground = ColorDrawable(ContextCompat.getColor(this@VideoEditorActivity, R.color.transparent))
                btn_img.foreground = ColorDrawable(ContextCompat.getColor(this@VideoEditorActivity, R.color.transparent))
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A new picker per request replaces the previous one, so onActivityResult forwards to the
     * picker that started the current request. Its callback decodes the picked image into
     * Constant.selected_bitmap, then starts UCrop writing <millis>.jpg into destination_crop, with
     * free-style cropping and the dark primary color on toolbar, status bar and active widgets.
     */
    private fun refreshImagePicker() {
        imagePicker = ImagePicker(this@VideoEditorActivity, null, OnImagePickedListener { uri ->
            try {
                Constant.selected_bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                if (uri != null) {

                    val c = Calendar.getInstance()
                    val fileName = c.timeInMillis.toString() + ".jpg"
                    val options = UCrop.Options()
                    options.setFreeStyleCropEnabled(true)
                    options.setToolbarColor(ContextCompat.getColor(this@VideoEditorActivity, R.color.colorPrimaryDark))
                    options.setStatusBarColor(ContextCompat.getColor(this@VideoEditorActivity, R.color.colorPrimaryDark))
                    options.setActiveWidgetColor(ContextCompat.getColor(this@VideoEditorActivity, R.color.colorPrimaryDark))

                    UCrop.of(uri, Uri.fromFile(File(destination_crop, fileName)))
                            .withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight)
                            .withOptions(options)
                            .start(this@VideoEditorActivity)
                }
            } catch (e: Exception) {
                // Any failure is caught and turned into a string that is discarded, so a failed
                // decode or crop start ends without a message.
                e.toString()
            }
        })
    }

    fun openTextColorLayout() {

        // Color changes apply only once a text sticker exists; txtSticker_sticker is then pointed
        // at textStickerEdit, the selected sticker, and its text is reset from
        // Constant.sticker_text and re-fitted before the new color is applied.
        seekbar_txtcolor.setOnColorChangeListener { _, _, color ->

            if (txtSticker_sticker != null) {
                txtSticker_sticker = Companion.textStickerEdit
                txtSticker_sticker!!.setText(Constant.sticker_text)
                txtSticker_sticker!!.resizeText()
                txtSticker_sticker!!.setTextColor(color)
                stickerview.invalidate()
                stickerview.replace(Companion.textStickerEdit)

            }
        }
    }

    /**
     * Lists the files in the font asset folder and shows them as a strip. If listing throws,
     * stringarray_fontlist stays null and the adapter creation below throws on its !!.
     */
    fun openTextStyleLayout() {

        try {
            stringarray_fontlist = assets.list("font")
        } catch (e: IOException) {
            e.printStackTrace()
        }

        rv_font_list.hasFixedSize()
        rv_font_list.layoutManager = LinearLayoutManager(this@VideoEditorActivity, LinearLayoutManager.HORIZONTAL, false)
        fontAdapter = FontStyleAdapter(this@VideoEditorActivity, stringarray_fontlist!!)
        rv_font_list.adapter = fontAdapter

        rv_font_list.addOnItemTouchListener(
                RecyclerItemClickListener(this@VideoEditorActivity, rv_font_list,
                        object : RecyclerItemClickListener.OnItemClickListener {
                            override fun onItemLongClick(view: View?, position: Int) {

                            }

                            override fun onItemClick(view: View, position: Int) {

                                // The typeface is created before the null check, so a font tap
                                // with no text sticker still reads the asset; a tap applies it to
                                // the selected sticker after resetting and re-fitting its text.
                                val tf = Typeface.createFromAsset(assets, "font/" + stringarray_fontlist!![position])
                                if (txtSticker_sticker != null) {
                                    txtSticker_sticker = Companion.textStickerEdit
                                    txtSticker_sticker!!.setText(Constant.sticker_text)
                                    txtSticker_sticker!!.resizeText()
                                    txtSticker_sticker!!.setTypeface(tf)
                                    stickerview.replace(Companion.textStickerEdit)
                                    stickerview.invalidate()
                                }
                            }
                        })
        )

    }

    /**
     * Four controls feed one shadow: each seek bar or the color bar stores only its own value,
     * then all four stored values go to setTextShadowLayer. Starting values are radius 6, x 5, y
     * 4, so moving only the radius bar to 10 applies (10, 5, 4, current color).
     */
    fun openTextShadowLayout() {
        seekbar_txtshadow_radius.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Reads the bar's progress field rather than the progress parameter; both hold the
                // same value inside this callback.
                text_shadow_radius_progress = seekbar_txtshadow_radius.progress

                if (txtSticker_sticker != null) {
                    txtSticker_sticker = Companion.textStickerEdit
                    txtSticker_sticker!!.setText(Constant.sticker_text)
                    txtSticker_sticker!!.resizeText()
                    txtSticker_sticker!!.setTextShadowLayer(text_shadow_radius_progress,text_shadow_x_progress,text_shadow_y_progress,text_shadow_color)
                    stickerview.replace(Companion.textStickerEdit)
                    stickerview.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })


        seekbar_txtshadow_x.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Horizontal offset of the shadow; radius, vertical offset and color keep their
                // last stored values.
                text_shadow_x_progress = seekbar_txtshadow_x.progress

                if (txtSticker_sticker != null) {
                    txtSticker_sticker = Companion.textStickerEdit
                    txtSticker_sticker!!.setText(Constant.sticker_text)
                    txtSticker_sticker!!.resizeText()
                    txtSticker_sticker!!.setTextShadowLayer(text_shadow_radius_progress,text_shadow_x_progress,text_shadow_y_progress,text_shadow_color)
                    stickerview.replace(Companion.textStickerEdit)
                    stickerview.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })


        seekbar_txtshadow_y.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Vertical offset of the shadow; the other three stored values are reused
                // unchanged.
                text_shadow_y_progress = seekbar_txtshadow_y.progress

                if (txtSticker_sticker != null) {
                    txtSticker_sticker = Companion.textStickerEdit
                    txtSticker_sticker!!.setText(Constant.sticker_text)
                    txtSticker_sticker!!.resizeText()
                    txtSticker_sticker!!.setTextShadowLayer(text_shadow_radius_progress,text_shadow_x_progress,text_shadow_y_progress,text_shadow_color)
                    stickerview.replace(Companion.textStickerEdit)
                    stickerview.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })


        colorSeekbar_txtshadow.setOnColorChangeListener(object : ColorSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(colorBarPosition: Int, alphaBarPosition: Int, color: Int) {
                // The picked colour is passed as the colour argument of setTextShadowLayer.
                text_shadow_color = colorSeekbar_txtshadow.color

                if (txtSticker_sticker != null) {
                    txtSticker_sticker = Companion.textStickerEdit
                    txtSticker_sticker!!.setText(Constant.sticker_text)
                    txtSticker_sticker!!.resizeText()
                    txtSticker_sticker!!.setTextShadowLayer(text_shadow_radius_progress,text_shadow_x_progress,text_shadow_y_progress,text_shadow_color)
                    stickerview.replace(Companion.textStickerEdit)
                }
            }
        })


    }

    /**
     * A successful crop result decodes the cropped file into Constant.selected_bitmap and opens
     * FreeCropActivity; every other result, including a cancelled crop, goes to the current
     * ImagePicker for its camera and gallery requests.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                // UCrop.getOutput needs the result intent; a null intent throws here and the catch
                // below only logs it.
                val uri: Uri? = UCrop.getOutput(data!!)
                if (uri != null) {
                    Constant.selected_bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
                    startActivity(Intent(this@VideoEditorActivity, FreeCropActivity::class.java))
                }
                return
            }
            // imagePicker!! throws when no picker was ever created in this instance; the catch
            // logs it and the result is dropped.
            imagePicker!!.handleActivityResult(resultCode, requestCode, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Measures the view at its natural height, starts it at 1 px and makes it visible, then grows
     * the height linearly over 500 ms, setting WRAP_CONTENT on the last frame. For a panel
     * measuring 200 px, the height at interpolatedTime 0.5 is 100 px.
     */
    fun expand(v: View) {
        v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val targetHeight = v.measuredHeight

        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // Switching to WRAP_CONTENT on the final frame lets the panel follow later changes
                // in its content's size.
                v.layoutParams.height = if (interpolatedTime == 1f) LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
                v.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        animation.duration = 500
        v.startAnimation(animation)
    }

    /**
     * Shrinks from the last measured height over 500 ms and sets GONE on the final frame. For 200
     * px at interpolatedTime 0.75 the height is 200 - 150 = 50. The height is left at its last
     * shrunk value, so reopening must go through expand, which resets it.
     */
    fun collapse(v: View) {
        val initialHeight = v.measuredHeight
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        animation.duration = 500
        v.startAnimation(animation)
    }

    /**
     * Saves the playback position before pausing so onResume can seek back to it, and shows
     * iv_play so the paused state is visible.
     */
    override fun onPause() {
        stop_position = videoView!!.currentPosition
        if (videoView!!.isPlaying) {
            videoView!!.pause()
        }
        iv_play.visibility = View.VISIBLE
        super.onPause()
    }

    /**
     * Merge progress only goes to the log; the dialog text stays at its initial message.
     */
    override fun onProgress(progress: String) {
        Log.i(TAG, "Running: $progress")
    }

    /**
     * Dismisses the dialog and keeps the output file for videoViewScreen. With ads not removed the
     * interstitial path runs, and the playback screen opens from the ad's dismiss callback or at
     * once when no ad is loaded.
     */
    override fun onSuccess(convertedFile: File, type: String) {
        progressDialog?.dismiss()
        finalConvertFile = convertedFile

        if(!FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY,false)) {
            ShowFBInterstitialAd()
        }
        else {
            videoViewScreen()
        }
    }

    /**
     * Shows the exception message in a toast and keeps the user in the editor; the dialog is
     * dismissed first so the toast is visible.
     */
    override fun onFailure(error: Exception) {
        progressDialog?.dismiss()
        error.printStackTrace()
        Constant.ShowErrorToast(this,"Error: " + error.message)
    }

    /**
     * Same handling as onFailure, except the stack trace is not printed.
     */
    override fun onNotAvailable(error: Exception) {
        progressDialog?.dismiss()
        Constant.ShowErrorToast(this,"Error: " + error.message)
    }

    /**
     * Runs the ad consent and load chain on every resume, and restarts playback from stop_position
     * unless a save has begun. iv_play becomes INVISIBLE here, not GONE, so it keeps its layout
     * space.
     */
    override fun onResume() {
        super.onResume()
        // Called on the UI thread already, so runOnUiThread runs the block immediately.
        runOnUiThread { Admobconsent() }

        if (save_video != 1) {
            if (videoView != null) {
                videoView!!.seekTo(stop_position)
                iv_play.visibility = View.INVISIBLE
                videoView!!.start()
            }
        }
    }

    /**
     * Gate chain for ads: nothing happens when ads were removed or the device is offline; users
     * flagged as EEA without stored consent go through the consent flow, which takes
     * HomeActivity's static instance, and everyone else goes to AdsProcess.
     */
    fun Admobconsent() {
        if(!FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY,false)) {
            if (RPClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean(RPHelper.EEA_USER_KEY, false)) {
                    if(!FastSave.getInstance().getBoolean(RPHelper.ADS_CONSENT_SET_KEY,false)) {
                        RPClass.doConsentProcess(this, HomeActivity.homeActivity!!)
                    }
                    else{
                        AdsProcess()
                    }
                } else {
                    AdsProcess()
                }
            }
        }
    }

    /**
     * Loads the interstitial only for users flagged as store installs; for everyone else
     * fb_interstitialAd stays null and saving goes straight to playback.
     */
    private fun AdsProcess() {
        if(FastSave.getInstance().getBoolean(RPHelper.GOOGLE_PLAY_STORE_USER_KEY,false)) {
            loadFBInterstitialAd()
        }
    }

    /**
     * Each call creates a new InterstitialAd and replaces the old reference. The listener's only
     * action besides logging is opening the playback screen when the ad is dismissed, which is how
     * the post-save flow continues after an ad.
     */
    private fun loadFBInterstitialAd() {
        fb_interstitialAd = InterstitialAd(this, RPHelper.fb_interstitial_id)
        // Set listeners for the Interstitial Ad
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                Log.e("FB Interstitial:", "Interstitial Display...")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback
                Log.e("FB Interstitial:", "Interstitial Dismiss...")
                videoViewScreen()
            }

            // Errors are only logged; a failed load leaves isAdLoaded false, so
            // ShowFBInterstitialAd takes the direct path instead.
            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
                Log.e("FB Interstitial:", "Interstitial Error...")
            }

            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.e("FB Interstitial:", "Interstitial Loaded...")
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
                Log.e("FB Interstitial:", "Interstitial Click...")
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
                Log.e("FB Interstitial:", "Interstitial Logging...")
            }
        }
        fb_interstitialAd!!.setAdListener(interstitialAdListener)

        fb_interstitialAd!!.loadAd()
    }

    /**
     * Shows the ad only when it exists and has finished loading; both other cases open the
     * playback screen at once, so a save never waits for an ad to load.
     */
    private fun ShowFBInterstitialAd() {
        if(fb_interstitialAd!=null) {
            if (fb_interstitialAd!!.isAdLoaded) {
                fb_interstitialAd!!.show()
            }
            else
            {
                videoViewScreen()
            }
        }
        else
        {
            videoViewScreen()
        }
    }

    /**
     * Opens the playback screen with the merged file path under the extra videourl and finishes
     * the editor; finalConvertFile must already have been set by onSuccess.
     */
    private fun videoViewScreen() {
        Constant.myworkclick = false
        val intent = Intent(this@VideoEditorActivity, VideoViewActivity::class.java)
        intent.putExtra("videourl", finalConvertFile!!.path)
        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        backScreen()
    }

    /**
     * The back arrow and the system back key both end here.
     */
    private fun backScreen() {
        finish()
    }

    /**
     * Completion needs no extra work; the result is handled in onSuccess, onFailure or
     * onNotAvailable.
     */
    override fun onFinish() {}

    /**
     * Must be exported by the native library loaded in the companion's init block, or calling it
     * throws UnsatisfiedLinkError.
     */
    external fun stringFromCommand4(): String

    /**
     * Everything here is static and outlives any one activity instance. A reference held in
     * video_editor_activity, stickerview or textStickerEdit keeps that activity's views alive
     * after it is destroyed, unless the reference is cleared or replaced.
     *
     * These values are shared by every instance of the activity and stay set after it is
     * destroyed.
     */
    companion object {
        /**
         * Frame scaled to the video size by setFrame, or null for no frame; static, so it stays
         * set across activity instances until setFrame runs again.
         */
        var bitmapBorder: Bitmap? = null
        /**
         * Sticker layer capture scaled to the video size by SaveVideo just before the merge
         * starts.
         */
        var bitmapSticker: Bitmap? = null
        var cameraPath: String? = null
        /**
         * Set true by AddTextSticker and UpdateTextSticker and never cleared in this class; it
         * gates the color, font and shadow tools.
         */
        var isAddText: Boolean = false
        /**
         * lateinit on a companion property: reading it before the first assignment throws
         * UninitializedPropertyAccessException, and that state lasts for the whole process, not
         * one activity instance.
         *
         * The sticker view and activity are held in static fields, so they outlive this activity
         * until setview runs again for the next one.
         *
         * stickerview lives in the companion object, so it outlives any one activity instance. It must
         * be assigned before StickerButton or any sticker tap, or lateinit access throws.
         */
        lateinit var stickerview: StickerView
        //Sticker
        lateinit var textStickerEdit: TextSticker
        /**
         * Last text sticker created by AddSticker or reassigned by the text tools; being non-null
         * is what lets their listeners act.
         */
        var txtSticker_sticker: TextSticker? = null
        var video_editor_activity: VideoEditorActivity? = null
        var video_input: String? = null
        private var TAG: String = "VideoEditorActivity"
        /**
         * Longest side, in pixels, that getThumbnail aims for when it picks a sample size.
         */
        private var THUMBNAIL_SIZE: Int = 80

        /**
         * Runs when the activity class is first initialized, so the native library is loaded
         * before any stringFromCommand4 call.
         */
        init {
            System.loadLibrary("native-lib")
        }

        /**
         * Evaluated once, at class initialization, from the value Constant.outputPath holds then.
         */
        val linkImage: String = Constant.outputPath + "/image.png"

        /**
         * Returns the view's top-left corner in screen coordinates as a Point.
         */
        fun getLocationOnScreen(view: View): Point {
            val location = intArrayOf(0, 0)
            view.getLocationOnScreen(location)

            return Point(location[0], location[1])
        }

        /**
         * Replaces the text of textStickerEdit in place: it gets the transparent background
         * drawable, the new text and a resize, then stickerview.replace puts it back in the view.
         * textStickerEdit must already be set by a sticker callback, or lateinit access throws.
         */
        fun UpdateTextSticker(str: String,ctx: Context){
            txtSticker_sticker = textStickerEdit
            val drawable: Drawable = ContextCompat.getDrawable(ctx,R.drawable.sticker_transparent_background)!!
            txtSticker_sticker!!.setDrawable(drawable)
            txtSticker_sticker!!.setText(str)
            txtSticker_sticker!!.resizeText()
            stickerview.replace(textStickerEdit)
        }

        /**
         * Largest power of two not above the ratio, with 1 as the floor: 12.5 floors to 12 and
         * gives 8, 1.0 gives 1, and 0.5 floors to 0, whose highestOneBit is 0, so 1 is returned.
         */
        private fun getPowerOfTwoForSampleRatio(ratio: Double): Int {
            val k = Integer.highestOneBit(Math.floor(ratio).toInt())
            return if (k == 0) 1 else k
        }

        /**
         * Builds a new white, centered text sticker over a transparent background, fits it to its
         * text and adds it to the view; txtSticker_sticker keeps the reference that the color,
         * font and shadow listeners check.
         */
        fun AddSticker(sticker_text: String,ctx: Context) {
            txtSticker_sticker = TextSticker(ctx)
            val drawable: Drawable = ContextCompat.getDrawable(ctx,R.drawable.sticker_transparent_background)!!
            txtSticker_sticker!!.setDrawable(drawable)
            txtSticker_sticker!!.setText(sticker_text)
            txtSticker_sticker!!.setTextColor(Color.WHITE)
            txtSticker_sticker!!.setTextAlign(Layout.Alignment.ALIGN_CENTER)
            txtSticker_sticker!!.resizeText()
            stickerview.addSticker(txtSticker_sticker!!)
        }
    }
}
