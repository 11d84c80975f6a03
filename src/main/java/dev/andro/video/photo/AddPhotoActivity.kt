/*
 * Lets the user place cropped photos as stickers over a video, give each one a time window, and
 * export a merged video. The video path comes from the launching intent. init() wires the player,
 * seek bar, sticker view and photo list, and all of them share the selectedImages list. Picking a
 * photo is a two-step result flow: gallery pick, then a UCrop crop. The crop becomes both a
 * DrawableSticker and a SelectedPhotos entry. During playback, seekrunnable polls every 500 ms,
 * moves the seek bar and shows only the stickers whose window contains the current position.
 * Saving renders each sticker alone to a PNG scaled to the video frame and publishes the paths and
 * photo list through Constant. It then starts MultiPhotoMerger, whose callbacks close the progress
 * dialog and, on success, open VideoViewActivity.
 */
package dev.andro.video.photo

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import com.yalantis.ucrop.UCrop

import dev.andro.video.photo.FFmpegClass.MultiPhotoMerger
import dev.andro.video.photo.adapter.SelectedPhotoListAdapter
import dev.andro.video.photo.callback.AdapterCallback
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.classes.CustomVideoView
import dev.andro.video.photo.classes.SelectedPhotos
import dev.andro.video.photo.sticker.DrawableSticker
import dev.andro.video.photo.sticker.Sticker
import dev.andro.video.photo.sticker.StickerView
import dev.andro.video.photo.utils.Constant

import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Acts as the AdapterCallback for the photo list, which can replace selectedImages, and as the
 * FFMpegCallback that receives the merge result.
 */
class AddPhotoActivity : AppCompatActivity(), AdapterCallback, FFMpegCallback {

    lateinit var addImages: Button
    lateinit var rv_photolist: RecyclerView
    lateinit var icon_video_play: ImageView
    lateinit var video_loader: CustomVideoView
    lateinit var stickerView: StickerView
    lateinit var main_layout: RelativeLayout
    lateinit var starttime: TextView
    lateinit var endtime: TextView
    lateinit var seek_video: IndicatorSeekBar
    lateinit var timerview: RelativeLayout
    lateinit var img_down: ImageView
    lateinit var img_done: ImageView
    lateinit var img_add: ImageView
    lateinit var iv_back: ImageView
    lateinit var btnplayVideo: ImageView
    var processDialog: Dialog? = null
    var alertInfodialog: Dialog? = null
    lateinit var video_input: String
    lateinit var layout_surface_view: FrameLayout
    /**
     * Length of the video in milliseconds. init() first reads it from file metadata, and
     * onPrepared later overwrites it with the player's value. It sets the seek bar maximum and the
     * time windows given to new photos.
     */
    var duration: Int = 0
    /**
     * Entry i is treated as belonging to stickerView.stickers[i] by seekrunnable and
     * onClickVideoPlayPause, so the two lists must stay in the same order.
     */
    var selectedImages = ArrayList<SelectedPhotos>()
    lateinit var destination_multiimage: File
    lateinit var stickerlist: List<Sticker>
    /**
     * Set first from video_loader's layout params in the global layout listener, then overwritten
     * in SaveVideo with the decoded frame size, which is the size the sticker PNGs are scaled to.
     */
    var video_width: Int = 0
    var video_height: Int = 0
    /**
     * On-screen size of the video view, captured when the player is prepared; it is only logged.
     */
    var vid_width: Int = 0
    var vid_height: Int = 0
    lateinit var destination_crop: File
    var videotimer_adapter: SelectedPhotoListAdapter? = null
    var handler: Handler = Handler()
    /**
     * Records whether the video was playing when the user grabbed the seek bar, so that releasing
     * the bar can restart playback.
     */
    var resumeAfterSeek = false
    /**
     * Runs on the main-thread handler and reschedules itself every 500 ms while the video plays;
     * it stops once playback is not running. Example: on a 10000 ms video, a photo with window
     * 0–5000 has its sticker at alpha 255 at position 3000 and alpha 0 at position 6000.
     */
    var seekrunnable: Runnable = object : Runnable {
        override fun run() {
            if (video_loader.isPlaying()) {
                val currentPosition: Int
                currentPosition = video_loader.getCurrentPosition()
                seek_video.setProgress(currentPosition.toFloat())
                starttime.setText(Constant.ConvertMilisecondToTime(currentPosition))
                if (selectedImages.size > 0) {
                    val imagecount = selectedImages.size
                    for (i in 0 until imagecount) {
                        // Both ends are inclusive. With the default halves of a 10000 ms video
                        // (0–5000 and 5000–10000), both stickers are visible at exactly 5000.
                        if (currentPosition >= selectedImages.get(i).start_time && currentPosition <= selectedImages.get(i).end_time) {
                            if (stickerView.stickers.size > 0) {
                                stickerView.stickers.get(i).setAlpha(255)
                                stickerView.invalidate()
                            }
                        } else {
                            if (stickerView.stickers.size > 0) {
                                stickerView.stickers.get(i).setAlpha(0)
                                stickerView.invalidate()
                            }
                        }
                    }
                }

                // Only an exact match with duration stops the loop here; otherwise polling
                // continues until the player reports it is no longer playing.
                if (currentPosition == duration) {
                    seek_video.setProgress(currentPosition.toFloat())
                    starttime.setText("00:00")
                    handler.removeCallbacks(this)

                } else {
                    handler.postDelayed(this, 500)
                }
            } else {
                // Reached whenever the player is not playing, whether paused or finished, so the
                // bar and label jump to the full duration before polling stops.
                seek_video.setProgress(duration.toFloat())
                starttime.setText(Constant.ConvertMilisecondToTime(duration))
                handler.removeCallbacks(this)
            }

        }
    }

    override fun onFinish() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fullscreen flags are applied to the window before the content view is set.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_photo)

        // Stored in the companion object so code outside this activity can reach the running
        // instance.
        addPhotoActivity = this
        // Both the extras bundle and the EXTRA_TRIM_VIDEO_PATH string are required; if either is
        // missing, the !! operators throw a NullPointerException during onCreate.
        val extras = intent.extras!!
        video_input = extras.getString(Constant.EXTRA_TRIM_VIDEO_PATH)!!
        MakeDirectory()
        setView()
    }

    private fun MakeDirectory() {
        // UCrop writes its output into this folder, so it has to exist before the first crop is
        // started.
        destination_crop = File(
            Constant.outputPath + Constant.TEMP_APP_CROP
        )
        if (!destination_crop.exists()) {
            destination_crop.mkdirs()
        }
    }


    private fun setView() {

        addImages = findViewById<View>(R.id.addImages) as Button
        icon_video_play = findViewById<View>(R.id.icon_video_play) as ImageView
        main_layout = findViewById<View>(R.id.main_layout) as RelativeLayout
        video_loader = findViewById<View>(R.id.video_loader) as CustomVideoView
        stickerView = findViewById<View>(R.id.stickerView) as StickerView
        starttime = findViewById<View>(R.id.starttime) as TextView
        endtime = findViewById<View>(R.id.endtime) as TextView
        seek_video = findViewById<View>(R.id.seek_video) as IndicatorSeekBar
        layout_surface_view = findViewById<View>(R.id.layout_surface_view) as FrameLayout
        timerview = findViewById<View>(R.id.timerview) as RelativeLayout
        img_down = findViewById<View>(R.id.img_down) as ImageView
        img_done = findViewById<View>(R.id.img_done) as ImageView
        img_add = findViewById<View>(R.id.img_add) as ImageView
        iv_back = findViewById<View>(R.id.iv_back) as ImageView
        btnplayVideo = findViewById<View>(R.id.btnPlayVideo) as ImageView

        seek_video.setIndicatorTextFormat("I am \${PROGRESS/1000}")
        main_layout.getViewTreeObserver()
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // Copies video_loader's layout-param width and height onto the surface frame and
                // the sticker view so the sticker area covers the video area. These are
                // layout-param values, so they may be constants such as MATCH_PARENT rather than
                // pixel sizes.
                override fun onGlobalLayout() {
                    val l = video_loader.getLayoutParams()
                    video_width = l.width
                    video_height = l.height
                    // Setting unchanged sizes would request a new layout after every one, forever.
                    if (layout_surface_view.layoutParams.let { it.width == video_width && it.height == video_height }) return
                    val p =
                        layout_surface_view.getLayoutParams()
                    p.width = video_width
                    p.height = video_height
                    layout_surface_view.setLayoutParams(p)
                    val q =
                        stickerView.getLayoutParams()
                    q.width = video_width
                    q.height = video_height
                    stickerView.setLayoutParams(q)
                }
            })
        rv_photolist = findViewById<View>(R.id.rv_img_list) as RecyclerView
        init()
    }


    @SuppressLint("WrongConstant")
    private fun init() {
        val videoUri = Uri.parse(video_input)
        video_loader.setVideoURI(videoUri)

        // A throwaway player is used only to read the duration; if it cannot open the file, the
        // leave dialog is shown and the rest of the setup is skipped.
        val mp = MediaPlayer.create(this, Uri.parse(video_input))
        if (mp != null) {
            // Also kept in the static maxDurationInMs; here it is used only to seek to the
            // midpoint of the video.
            maxDurationInMs = mp.getDuration()
            mp.release()
        } else {
            Constant.ShowErrorToast(this, "Error While getting duration!")
            backscreen()
            return
        }
        video_loader.seekTo(maxDurationInMs / 2)
        seek_video.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {}
            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {
                // Pausing during a drag stops seekrunnable from overwriting the position the user
                // is choosing.
                if (video_loader.isPlaying()) {
                    video_loader.pause()
                    icon_video_play.setVisibility(View.VISIBLE)
                    handler.removeCallbacks(seekrunnable)
                    resumeAfterSeek = true
                } else {
                    resumeAfterSeek = false
                }
            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
                // The bar's maximum is the duration in milliseconds, so its progress can be passed
                // to seekTo directly.
                video_loader.seekTo(seekBar.getProgress())
                if (resumeAfterSeek) {
                    // The player is paused at this point, so toggling restarts playback and
                    // reposts seekrunnable.
                    onClickVideoPlayPause()
                }
            }
        })

        stickerView.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener {
            override fun onStickerAdded(sticker: Sticker) {}
            override fun onStickerClicked(sticker: Sticker) {}
            // Decodes each entry's imagePath into a BitmapDrawable and compares it with the
            // deleted sticker's drawable. Matching entries are removed, and the list is hidden
            // once it becomes empty.
            override fun onStickerDeleted(sticker: Sticker) {
                val stickerDrawable = sticker.getDrawable()
                if (selectedImages.size>0){
                    val totalLength = selectedImages.size
                    for (i in 0..totalLength-1){
                        // Entries shift down after a removal, so stop once past the end
                        if (i >= selectedImages.size) break
                        val imageBitmap = BitmapDrawable(
                            resources,
                            selectedImages.get(i).imagePath
                        )
                        if (areDrawablesIdentical(stickerDrawable!!,imageBitmap)){
                            selectedImages.removeAt(i)
                            videotimer_adapter!!.notifyDataSetChanged()
                        }

                        if (selectedImages.size==0){
                            rv_photolist.visibility=View.GONE
                        }

                    }
                }
            }

            override fun onStickerDragFinished(sticker: Sticker) {}
            override fun onStickerDoubleTapped(sticker: Sticker) {}
            override fun onStickerZoomFinished(sticker: Sticker) {}
            override fun onStickerFlipped(sticker: Sticker) {}
            override fun onStickerTouchedDown(sticker: Sticker) {}
        })


        if (video_input != null) {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(
                this,
                Uri.parse(video_input)
            )
            val time = mediaMetadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION
            )
            // Integer.parseInt throws NumberFormatException if the metadata string is null or not
            // a number.
            duration = Integer.parseInt(time)
        }
        video_loader.setOnCompletionListener(MediaPlayer.OnCompletionListener {
            icon_video_play.setVisibility(View.VISIBLE)
        })
        video_loader.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            // Returning true reports the error as handled, so VideoView does not show its own
            // error dialog.
            override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                Constant.ShowErrorToast(this@AddPhotoActivity, "Can't play video!")
                return true
            }
        })

        // Runs after setup has finished, because preparation results are delivered on the main
        // thread. It replaces the metadata duration with the player's duration and sets the seek
        // bar range to match.
        video_loader.setOnPreparedListener(MediaPlayer.OnPreparedListener {
            video_loader.seekTo(100)
            duration = video_loader.getDuration()
            seek_video.setMax(duration)
            starttime.setText("00:00")
            endtime.text = Constant.ConvertMilisecondToTime(duration)
            vid_height = video_loader.getHeight()
            vid_width = video_loader.getWidth()
            Log.e(
                "Origginal Height Width:",
                "H:$vid_height" + "W:$vid_width"
            )
        })


        video_loader.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            // Rewinds the player, bar and label to the start and stops polling, so the next press
            // of play begins from 0.
            override fun onCompletion(mp: MediaPlayer) {
                video_loader.seekTo(0)
                seek_video.setProgress(0f)
                starttime.setText("00:00")
                handler.removeCallbacks(seekrunnable)
            }
        })

        btnplayVideo.setOnClickListener(View.OnClickListener { v: View? -> onClickVideoPlayPause() })
        // Once photos exist, this button only opens the timing panel and hides its arrow icon.
        // With no photos, it starts the gallery picker.
        addImages.setOnClickListener(View.OnClickListener {
            if (selectedImages.size > 0) {
                if (!timerview.isShown) {
                    expand(timerview)
                    addImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }

            } else {
                AddImageClick()
            }
        })
        iv_back.setOnClickListener(View.OnClickListener { onBackPressed() })
        img_add.setOnClickListener(View.OnClickListener { AddImageClick() })
        img_done.setOnClickListener(View.OnClickListener { SaveVideo() })
        // Collapses the timing panel and restores the up-arrow icon that the expand paths clear.
        img_down.setOnClickListener(View.OnClickListener {
            collapse(timerview)
            addImages.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.up_arrow_drawble,
                0,
                0,
                0
            )
        })

        // The adapter receives the same list instance, plus the duration value at this moment,
        // which is still the metadata value because onPrepared has not yet run.
        videotimer_adapter = SelectedPhotoListAdapter(
            this,
            selectedImages,
            duration,
            this
        )
        rv_photolist.setHasFixedSize(true)
        rv_photolist.setItemAnimator(DefaultItemAnimator())
        val verticalLayoutManager =
            LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
        rv_photolist.setLayoutManager(verticalLayoutManager)
        rv_photolist.setAdapter(videotimer_adapter)
    }

    private fun SetImageVideoView() {
        // Uses a small video thumbnail as the video view's background.
        val thumbnail = ThumbnailUtils.createVideoThumbnail(video_input, MediaStore.Video.Thumbnails.MICRO_KIND)
        val drawable: Drawable = BitmapDrawable(resources, thumbnail)
        video_loader.setBackground(drawable)
    }

    /**
     * Three checks are tried in order: a shared ConstantState, pixel-for-pixel equality through
     * Bitmap.sameAs, and finally the same Bitmap reference. getBitmap is called anew for each
     * comparison.
     */
    fun areDrawablesIdentical(drawableA: Drawable, drawableB: Drawable): Boolean {
        val stateA = drawableA.getConstantState()
        val stateB = drawableB.getConstantState()
        return (stateA != null && stateB != null && stateA == stateB)
                || getBitmap(drawableA).sameAs(getBitmap(drawableB))
                || getBitmap(drawableA) == getBitmap(drawableB)
    }

    /**
     * A BitmapDrawable returns its own bitmap. Any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size, using 1 px for any dimension that is 0 or negative, since such
     * drawables report no intrinsic size.
     */
    fun getBitmap(drawable: Drawable): Bitmap {
        val bmp: Bitmap
        if (drawable is BitmapDrawable) {
            bmp = drawable.getBitmap()
        } else {
            val intrinsicWidth = drawable.getIntrinsicWidth()
            val intrinsicHeight = drawable.getIntrinsicHeight()
            bmp = Bitmap.createBitmap(
                if (intrinsicWidth > 0) intrinsicWidth else 1,
                if (intrinsicHeight > 0) intrinsicHeight else 1,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bmp)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }
        return bmp
    }


    private fun AddImageClick() {
        // Request code 101 is the one onActivityResult checks to start the crop step.
        startActivityForResult(
            Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            ), 101
        )
    }

    override fun onChangeCallback(updateArray: ArrayList<SelectedPhotos>) {
        // Adopts the list sent by the adapter, so later time checks and the save step use the
        // adapter's edits.
        selectedImages = updateArray
    }

    /**
     * Toggles playback. In both branches every sticker paired with a photo is made fully visible.
     * While playing, the first seekrunnable tick 500 ms later hides the stickers whose window does
     * not include the position.
     */
    private fun onClickVideoPlayPause() {
        if (video_loader.isPlaying()) {
            icon_video_play.setVisibility(View.VISIBLE)
            handler.removeCallbacks(seekrunnable)
            video_loader.pause()
            btnplayVideo.setBackgroundResource(R.drawable.play)
            for (i in 0 until selectedImages.size) {
                stickerView.stickers.get(i).setAlpha(255)
                stickerView.invalidate()
            }
        } else {
            icon_video_play.setVisibility(View.GONE)
            btnplayVideo.setBackgroundResource(R.drawable.pause)
            video_loader.seekTo(video_loader.getCurrentPosition())
            video_loader.start()
            handler.postDelayed(seekrunnable, 500)
            for (i in 0 until selectedImages.size) {
                stickerView.stickers.get(i).setAlpha(255)
                stickerView.invalidate()
            }
        }
    }

    /**
     * Handles two consecutive results. The gallery pick (101) launches UCrop with the output file
     * destination_crop/<current millis>.jpg. UCrop's REQUEST_CROP result then adds the sticker and
     * the timing entry. Any exception from either step is shown as a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == 101 && resultCode == Activity.RESULT_OK && null != data) {
                val imagePath = data.data
                val c = Calendar.getInstance()
                val newImageName = c.timeInMillis.toString() + ".jpg"
                val options = UCrop.Options()
                options.setFreeStyleCropEnabled(true)
                options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                UCrop.of(imagePath!!, Uri.fromFile(File(destination_crop, newImageName)))
                    .withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight)
                    .withOptions(options)
                    .start(this)

            }
            if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                val resultUri = UCrop.getOutput(data!!)
                if (null != resultUri) {
                    val bitmap = MediaStore.Images.Media.getBitmap(
                        contentResolver,
                        resultUri
                    )
                    val drawable: Drawable = BitmapDrawable(resources, bitmap)
                    val sticker = DrawableSticker(drawable)
                    // The entry built below is appended to selectedImages right after this sticker
                    // is added; the index pairing used during playback depends on the two lists
                    // staying in step.
                    stickerView.addSticker(sticker, StickerView.POSITION_CENTER)

                    val currentDate = Date()
                    val dateFormat: DateFormat =
                        SimpleDateFormat("yyMMddhhmmssMs")
                    val date = dateFormat.format(currentDate)
                    val selectedPhoto = SelectedPhotos()
                    val imagecount = selectedImages.size
                    // New photos alternate between the two halves of the video. On a 10000 ms
                    // video, the 1st photo gets 0–5000, the 2nd gets 5000–10000, and the 3rd gets
                    // 0–5000 again.
                    if (imagecount % 2 == 0) {
                        selectedPhoto.id = date
                        // The crop output is a file URI, so its path is a filesystem path.
                        // onStickerDeleted later decodes that path to match stickers.
                        selectedPhoto.imagePath = resultUri.path!!
                        selectedPhoto.start_time = 0
                        selectedPhoto.end_time = duration / 2
                    } else {
                        selectedPhoto.id = date
                        selectedPhoto.imagePath = resultUri.path!!
                        selectedPhoto.start_time = duration / 2
                        selectedPhoto.end_time = duration
                    }
                    selectedImages.add(selectedPhoto)
                    rv_photolist.visibility = View.VISIBLE
                    if (videotimer_adapter != null) {
                        // Only the new last row is announced to the adapter. The timing panel is
                        // expanded if it is hidden.
                        videotimer_adapter!!.notifyItemInserted(selectedImages.size - 1)
                        if (!timerview.isShown()) {
                            expand(timerview)
                        }
                        addImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }

                }
            }
        } catch (e: Exception) {
            Constant.ShowErrorToast(this, e.toString())
        }
    }


    /**
     * Publishes the photo list through Constant, then reads the real frame size from a prepared
     * MediaPlayer so the sticker PNGs match the video's pixels. If an IOException occurs, it is
     * only printed, and the earlier layout-based sizes are kept for scaling.
     */
    private fun SaveVideo() {
        save_video = 1
        Constant.photostickerlist = selectedImages
        try {
            val mp = MediaPlayer()
            if (video_input != null) {
                mp.setDataSource(video_input)
                mp.prepare()
                video_width = mp.videoWidth
                video_height = mp.videoHeight
            }
            mp.release()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        showProgressDialog()
    }

    private var save_video = 0


    /**
     * Builds a non-cancelable progress dialog, renders one PNG per sticker, and starts the merge.
     * The dialog is shown only after merger() returns.
     */
    fun showProgressDialog() {
        processDialog = Dialog(this, R.style.DialogAnimation)
        processDialog!!.getWindow()!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        processDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        processDialog!!.setContentView(R.layout.app_dialog_progress)
        processDialog!!.setCancelable(false)
        processDialog!!.setCanceledOnTouchOutside(false)
        val animation_view = processDialog!!.findViewById<LottieAnimationView>(R.id.animation_view)
        val txt_progress = processDialog!!.findViewById<TextView>(R.id.txt_progress)
        animation_view.setAnimation("little_balls.json")
        txt_progress.setText("Creating Video....")


        destination_multiimage =
            File(Constant.outputPath + Constant.TEMP_APP_MULTIIMAGES)
        if (!destination_multiimage.exists()) {
            destination_multiimage.mkdirs()
        }
        stickerlist  = stickerView.stickers
        icon_video_play.setVisibility(View.GONE)
        // Clears paths from any earlier save so the merger only sees PNGs written in this pass.
        Constant.stickerPngPaths?.clear()
        // Render each sticker on its own into a separate PNG
        for (i in stickerlist.indices) {
            // Hides every sticker, then shows only sticker i, so each PNG holds exactly one
            // sticker. With three stickers this writes sticker0.png to sticker2.png. After the
            // loop, only the last sticker remains at alpha 255.
            for (r in stickerlist.indices) {
                stickerlist.get(r).setAlpha(0)
            }
            stickerlist.get(i).setAlpha(255)
            stickerView.setLocked(true)

            val outputFile =
                destination_multiimage.path + "/sticker" + i + ".png"
            val metrics = resources.displayMetrics
            // Re-measures and lays out the view with EXACTLY specs at its current size, so the
            // bitmap has the view's on-screen dimensions and a transparent ARGB_8888 background.
            stickerView.measure(
                View.MeasureSpec.makeMeasureSpec(stickerView.width,View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(stickerView.height,View.MeasureSpec.EXACTLY)
            )
            stickerView.layout(
                0,
                0,
                stickerView.measuredWidth,
                stickerView.measuredHeight
            )
            val returnedBitmap = Bitmap.createBitmap(
                stickerView.measuredWidth,
                stickerView.measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            stickerView.draw(Canvas(returnedBitmap))
            stickerView.setLocked(false)
            // Scales from view size to the video frame size so overlay pixels line up with video
            // pixels, for example a 1080×608 view scaled to a 1920×1080 video.
            val bitmap = Constant.scaleBitmap(
                returnedBitmap,
                video_width,
                video_height
            )
            Constant.saveBitmapNoCompression(
                bitmap,
                outputFile
            )
            // Paths are added in sticker order, so path i belongs to stickerlist[i] and to
            // selectedImages[i].
            Constant.stickerPngPaths.add(outputFile)
        }

        // The merger reads Constant.photostickerlist and Constant.stickerPngPaths, so both must
        // be filled before this call.
        MultiPhotoMerger.with(this@AddPhotoActivity)
            .setFile(File(video_input))
            .setOutputPath(Constant.outputPath)
            .setOutputFileName(
                "MultiPhoto_video_" + System.currentTimeMillis() + ".mp4"
            )
            .setCallback(this@AddPhotoActivity)
            .merger()
        processDialog!!.show()
    }

    private fun showInProgressToast() {
        Constant.ShowErrorToast(
            this@AddPhotoActivity,
            "Operation already in progress! Try again in a while."
        )
    }

    /**
     * Pauses playback and stops polling, so seekrunnable does not run while the activity is not in
     * the foreground.
     */
    override fun onPause() {
        super.onPause()
        if (video_loader.isPlaying()) {
            video_loader.pause()
            handler.removeCallbacks(seekrunnable)
        }
        icon_video_play.setVisibility(View.VISIBLE)
        super.onPause()
    }

    /**
     * These values are shared across instances: the static duration, and a static reference to the
     * running activity set in onCreate.
     */
    companion object {
        var maxDurationInMs = 0
        private val TAG: String = "AddPhotoActivity"
        var addPhotoActivity: AddPhotoActivity? = null
    }

    /**
     * Measures the view for its natural height, then starts it at height 1 and makes it visible.
     * ExpandAnimation grows it over 500 ms and ends at WRAP_CONTENT.
     */
    fun expand(v: View) {
        v.measure(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val targetHeight = v.measuredHeight
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val a = ExpandAnimation(v, targetHeight)
        a.duration = 500
        v.startAnimation(a)
    }

    fun collapse(v: View) {
        // Starts from the currently measured height and shrinks to nothing over 500 ms;
        // CollapseAnimation sets GONE on the last frame.
        val initialHeight = v.measuredHeight
        val a = CollapseAnimation(v, initialHeight)
        a.duration = 500
        v.startAnimation(a)
    }

    /**
     * Passes the merged file's path under the "videourl" extra and finishes this activity, so
     * pressing back from the player does not return here.
     */
    private fun VideoViewScreen(outputFile: File?) {
        Constant.myworkclick = false
        val intent = Intent(this@AddPhotoActivity, VideoViewActivity::class.java)
        intent.putExtra("videourl", outputFile!!.path)
        startActivity(intent)
        finish()
    }

    override fun onProgress(progress: String) {
        Log.i(TAG, "Running: $progress")
    }

    /**
     * The merge has finished, so the progress dialog is closed and the result screen opened.
     */
    override fun onSuccess(convertedFile: File, type: String) {
        if (processDialog != null) {
            processDialog!!.dismiss()
        }
        VideoViewScreen(convertedFile)
    }

    /**
     * Closes the dialog and shows the error, leaving the user on this screen with the stickers in
     * place.
     */
    override fun onFailure(error: Exception) {
        if (processDialog != null) {
            processDialog!!.dismiss()
        }
        error.printStackTrace()
        val errorMsg = "Error: " + error.message
        Constant.ShowErrorToast(this@AddPhotoActivity, errorMsg)
    }

    /**
     * Handled like a failure, but without printing the stack trace.
     */
    override fun onNotAvailable(error: Exception) {
        if (processDialog != null) {
            processDialog!!.dismiss()
        }
        val errorMsg = "Error: " + error.message
        Constant.ShowErrorToast(this, errorMsg)
    }

    override fun onBackPressed() {
        // Back never leaves directly; it always goes through the confirmation dialog.
        backscreen()
    }

    private fun backscreen() {
        alertInfoDialog()
    }

    /**
     * "Yes" dismisses the dialog and finishes the activity, while "No" only dismisses it. A new
     * dialog is created each time it is shown.
     */
    private fun alertInfoDialog() {
        alertInfodialog = Dialog(this, R.style.DialogAnimation)
        alertInfodialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertInfodialog!!.setContentView(R.layout.dialog_alertinfo)
        val dialog_txt_header =
            alertInfodialog!!.findViewById<TextView>(R.id.dialog_txt_header)
        val dialog_txt_message =
            alertInfodialog!!.findViewById<TextView>(R.id.dialog_txt_message)
        val rel_btn_yes =
            alertInfodialog!!.findViewById<RelativeLayout>(R.id.rel_btn_yes)
        val rel_btn_no = alertInfodialog!!.findViewById<RelativeLayout>(R.id.rel_btn_no)
        rel_btn_yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                alertInfodialog!!.dismiss()
                finish()
            }
        })
        rel_btn_no.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                alertInfodialog!!.dismiss()
            }
        })
        alertInfodialog!!.show()
    }

    /**
     * A single confirmed tap toggles play and pause, just like the play button.
     */
    inner class SimpleGesture : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onClickVideoPlayPause()
            return true
        }
    }
}
