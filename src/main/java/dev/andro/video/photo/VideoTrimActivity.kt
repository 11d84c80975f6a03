/*
 * Lets the user pick a time range of a video file and trims it to a new file. The source path
 * arrives as an intent extra and plays in a VideoView, with a timeline strip and a two-thumb range
 * bar above it. Thumb moves set startPosition and endPosition in milliseconds; taps play the
 * video, and MessageHandler polls the position every 10 ms so playback can stop at endPosition.
 * The trim button passes that range to VideoTrimmer and gets results back through the
 * FFMpegCallback methods. On success the activity may show an interstitial ad, then opens the
 * editor or photo screen with the trimmed file's path, depending on Constant.selectEditVideo.
 */
package dev.andro.video.photo

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.format.Formatter
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.airbnb.lottie.LottieAnimationView
import com.appizona.yehiahd.fastsave.FastSave
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission

import dev.andro.video.photo.FFmpegClass.VideoTrimmer
import dev.andro.video.photo.TrimVideo.OnProgressVideoListener
import dev.andro.video.photo.TrimVideo.OnRangeSeekBarListener
import dev.andro.video.photo.TrimVideo.RangeSeekBarView
import dev.andro.video.photo.TrimVideo.TimeLineView
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.utils.Constant

import java.io.File
import java.lang.ref.WeakReference

class VideoTrimActivity : AppCompatActivity(), FFMpegCallback {

    /**
     * Log tag used by onProgress.
     */
    private val TAG = "VideoTrimActivity"

    lateinit var Trim: ImageView
    lateinit var ic_play: ImageView
    lateinit var iv_back: ImageView
    private var context: Context? = null
    lateinit var timelineview: TimeLineView
    lateinit var videoView: VideoView
    lateinit var rangeSeekBarView: RangeSeekBarView

    lateinit var nativeAdLayout: NativeAdLayout
    lateinit var adView: LinearLayout

    lateinit var videoFileSizeTextView: TextView
    lateinit var trimTimeRangeTextView: TextView
    lateinit var playbackTimeTextView: TextView

    /**
     * End of the selected range in milliseconds; playback is stopped once the polled position
     * reaches it.
     */
    private var endPosition: Int = 0
    /**
     * Start of the selected range in milliseconds; the trim and every fresh playback begin here.
     */
    private var startPosition: Int = 0
    /**
     * Full length of the file in milliseconds, read once in setObjects through a temporary
     * MediaPlayer.
     */
    private var maxDurationInMs: Int = 0
    /**
     * Stays null until onVideoPrepared sets it, and the methods that use duration!! run only after
     * that point.
     */
    var duration: Int? = null
    /**
     * When true, the next play first seeks back to startPosition; it is set again each time
     * playback reaches endPosition.
     */
    private var resetSeekBar = true
    /**
     * Drives the progress polling loop; it receives this activity at construction but keeps it
     * only through a weak reference.
     */
    private val messageHandler: MessageHandler = MessageHandler(this)

    /**
     * setListener adds the single entry, which feeds each progress tick into updateVideoProgress.
     */
    private var listeners: ArrayList<OnProgressVideoListener>? = ArrayList()
    /**
     * Length of the selected range in milliseconds: the whole duration after preparation, then
     * endPosition minus startPosition after each thumb move.
     */
    private var timeVideo: Int = 0

    /**
     * File form of Inputpath, whose size is shown and which is handed to the trimmer.
     */
    var Inputfilepath: File? = null
    var Inputpath: String? = null
    /**
     * Modal dialog shown while trimming; each trimmer callback dismisses it.
     */
    var ProcessDialog: Dialog? = null
    /**
     * Set to this in onCreate.
     */
    var trimActivity: Activity? = null

    /**
     * Created on resume only when ads are allowed; while it is null or not loaded,
     * ShowFBInterstitialAd moves on at once.
     */
    var fb_interstitialAd: InterstitialAd? = null
    /**
     * Path of the trimmed output, set in onSuccess and passed to the next screen as
     * EXTRA_TRIM_VIDEO_PATH.
     */
    var File_Path: String? = null

    /**
     * Replaced on every banner load and released in onDestroy.
     */
    var nativeBannerAd: NativeBannerAd? = null

    lateinit var rel_fb_ad_layout: RelativeLayout

    /**
     * Window features are requested before super.onCreate and setContentView because
     * requestWindowFeature must come before any content is set. setview binds the views,
     * setObjects writes to them and setListener attaches handlers to them, so these three calls
     * must keep this order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_trim)

        trimActivity = this

        // The permission check runs asynchronously with empty callbacks, so setup below continues
        // without waiting for its result.
        StoragePermission()

        setview()
        setObjects()
        setListener()
    }

    /**
     * Asks for external storage read and write access through TedPermission; both the grant and
     * the deny handler do nothing.
     */
    private fun StoragePermission() {
        TedPermission.with(this).setPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).setPermissionListener(object : PermissionListener {
            override fun onPermissionGranted() {
            }

            override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
            }
        }).check()
    }

    /**
     * Binds the lateinit view fields; any later access before this runs throws.
     */
    private fun setview() {
        context = this@VideoTrimActivity
        Trim = findViewById<ImageView>(R.id.btn_trim)
        timelineview = findViewById<TimeLineView>(R.id.timelineview)
        rangeSeekBarView = findViewById<RangeSeekBarView>(R.id.rangeSeekBarView)
        videoView = findViewById<VideoView>(R.id.videoView)
        ic_play = findViewById<ImageView>(R.id.ic_play)
        iv_back = findViewById<ImageView>(R.id.iv_back)

        videoFileSizeTextView = findViewById(R.id.videoFileSizeTextView) as TextView
        trimTimeRangeTextView = findViewById(R.id.trimTimeRangeTextView) as TextView
        playbackTimeTextView = findViewById(R.id.playbackTimeTextView) as TextView
    }

    /**
     * Reads the source path, shows its size, fits the timeline margins, learns the full duration,
     * then loads the file into the player and timeline.
     */
    private fun setObjects() {
        Inputpath = intent?.getStringExtra(Constant.EXTRA_VIDEO_PATH)
        Inputfilepath = Inputpath?.let { File(it) }

        // With no path there is nothing to show, so the screen closes and the steps below, which
        // dereference the path, are skipped.
        if (Inputpath == null) {
            onBackPressed()
            return
        }

        // The size label shows the input file's size once its path is known.
        onGotVideoFileSize(Inputfilepath!!.length())

        setUpMargins()

        // MediaPlayer.create returns null when the file can't be opened; otherwise the player is
        // used only to read the duration and is released right away.
        val mediaPlayer = MediaPlayer.create(this, Uri.parse(Inputpath))
        if (mediaPlayer != null) {
            maxDurationInMs = mediaPlayer.duration
            mediaPlayer.release()
        } else {
            Constant.ShowErrorToast(this, "Error While getting duration!")
            onBackPressed()
        }

        videoView!!.setVideoURI(Uri.parse("file://$Inputpath"))

        timelineview!!.setVideo(Uri.parse("file://$Inputpath"))

        // Seeking to the middle shows a frame before playback; for an 8000 ms file this is 4000
        // ms. Once the video is prepared, setSeekBarPosition seeks again to startPosition.
        videoView!!.seekTo(maxDurationInMs / 2)

    }

    private fun setListener() {

        iv_back.setOnClickListener {
            onBackPressed()
        }

        //trim button
        Trim!!.setOnClickListener {
            showProgressDialog()
        }

        listeners!!.add(object : OnProgressVideoListener {
            override fun updateProgress(time: Int, max: Int, scale: Float) {
                updateVideoProgress(time)
            }
        })

        // onSingleTapConfirmed fires only when the tap is not part of a double tap, so one
        // confirmed tap toggles play and pause.
        val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                onClickVideoPlayPause()
                return true
            }
        })

        // Returning false leaves the error unhandled by this listener, so VideoView falls back to
        // its own handling.
        videoView!!.setOnErrorListener { mediaPlayer, what, extra -> false }

        // Returning true consumes every touch event, so the detector sees the whole gesture.
        videoView!!.setOnTouchListener { v, event ->
            gestureDetector.onTouchEvent(event)
            true
        }

        // Only onSeek and onSeekStop do work: dragging updates the range live, and releasing a
        // thumb pauses playback.
        rangeSeekBarView!!.addOnRangeSeekBarListener(object : OnRangeSeekBarListener {
            override fun onCreate(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float) {}

            override fun onSeek(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float) {
                onSeekThumbs(index, value)
            }

            override fun onSeekStart(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float) {
            }

            override fun onSeekStop(rangeSeekBarView: RangeSeekBarView, index: Int, value: Float) {
                onStopSeekThumbs()
            }
        })

        // Preparation sizes the view and initializes the range; on completion the video returns to
        // the range start.
        videoView!!.setOnPreparedListener { mediaPlayer -> onVideoPrepared(mediaPlayer) }

        videoView!!.setOnCompletionListener { mediaPlayer -> onVideoCompleted() }
    }

    /**
     * Builds a full-screen dialog that can't be canceled, starts the trim and only then shows the
     * dialog; the callbacks dismiss it whether the trim succeeds or fails.
     */
    fun showProgressDialog() {
        ProcessDialog = Dialog(this, R.style.DialogAnimation)
        ProcessDialog!!.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        ProcessDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        ProcessDialog!!.setContentView(R.layout.app_dialog_progress)
        ProcessDialog!!.setCancelable(false)
        ProcessDialog!!.setCanceledOnTouchOutside(false)

        val animation_view = ProcessDialog!!.findViewById<LottieAnimationView>(R.id.animation_view)
        val txt_progressProcess = ProcessDialog!!.findViewById<TextView>(R.id.txt_progress)

        animation_view.setAnimation("little_balls.json")

        txt_progressProcess.text = "Trimming Video...."

        // Start and end are in milliseconds. The output always uses the same file name in
        // Constant.outputPath + TEMP_APP_TRIM, and results come back through this activity's
        // callbacks.
        VideoTrimmer.with(context!!).setFile(Inputfilepath!!).setStartTime(startPosition)
            .setEndTime(endPosition).setOutputPath(Constant.outputPath + Constant.TEMP_APP_TRIM)
            .setOutputFileName("trimmed_video.mp4").setCallback(this).trim()

        ProcessDialog!!.show()
    }

    /**
     * Insets the timeline on the left and right by the range bar's thumb width, keeping its top
     * and bottom margins.
     */
    private fun setUpMargins() {
        val margin = rangeSeekBarView!!.thumbWidth
        val lp = timelineview!!.layoutParams as ViewGroup.MarginLayoutParams
        lp.setMargins(margin, lp.topMargin, margin, lp.bottomMargin)
        timelineview!!.layoutParams = lp
    }

    /**
     * Pausing removes pending SHOW_PROGRESS messages so polling stops. The start message is only
     * queued, so it is handled after start() below, sees isPlaying as true and keeps the loop
     * going.
     */
    private fun onClickVideoPlayPause() {
        if (videoView!!.isPlaying) {
            messageHandler.removeMessages(SHOW_PROGRESS)
            pauseVideo()
        } else {
            ic_play!!.visibility = View.GONE
            if (resetSeekBar) {
                resetSeekBar = false
                videoView!!.seekTo(startPosition)
            }
            messageHandler.sendEmptyMessage(SHOW_PROGRESS)
            videoView!!.start()
        }
    }

    /**
     * Fits the video into its container while keeping the aspect ratio. For example, 1920x1080
     * (1.78) in a 1000x1000 container (1.0) is wider, so the width is 1000 and the height is 1000
     * / 1.78 = 562. The method then records the duration, sets the range and fills both time
     * labels.
     */
    private fun onVideoPrepared(mp: MediaPlayer) {
        // Adjust the size of the video
        // so it fits on the screen
        val videoWidth = mp.videoWidth
        val videoHeight = mp.videoHeight
        val videoProportion = videoWidth.toFloat() / videoHeight.toFloat()
        val screenWidth = findViewById<FrameLayout>(R.id.videoViewContainer).width
        val screenHeight = findViewById<FrameLayout>(R.id.videoViewContainer).height
        val screenProportion = screenWidth.toFloat() / screenHeight.toFloat()
        val lp = videoView!!.layoutParams

        if (videoProportion > screenProportion) {
            lp.width = screenWidth
            lp.height = (screenWidth.toFloat() / videoProportion).toInt()
        } else {
            lp.width = (videoProportion * screenHeight.toFloat()).toInt()
            lp.height = screenHeight
        }
        videoView!!.layoutParams = lp
        ic_play!!.visibility = View.VISIBLE

        // The VideoView reports a duration only once the media is prepared, which is why it is
        // read here.
        duration = videoView!!.duration
        setSeekBarPosition()
        onRangeUpdated(startPosition, endPosition)
        onVideoPlaybackReachingTime(0)
    }

    /**
     * If the prepared duration is at least maxDurationInMs, the range is centered on it and the
     * thumbs are placed as percentages. With both at 10000 ms, start = 5000 - 5000 = 0 and end =
     * 10000, so the thumbs sit at 0% and 100%. Otherwise the whole duration is used and the thumbs
     * are not moved.
     */
    private fun setSeekBarPosition() {
        if (duration!! >= maxDurationInMs) {
            startPosition = duration!! / 2 - maxDurationInMs / 2
            endPosition = duration!! / 2 + maxDurationInMs / 2
            rangeSeekBarView!!.setThumbValue(0, startPosition * 100F / duration!!)
            rangeSeekBarView!!.setThumbValue(1, endPosition * 100F / duration!!)
        } else {
            startPosition = 0
            endPosition = duration!!
        }

        setProgressBarPosition(startPosition)
        videoView!!.seekTo(startPosition)

        timeVideo = duration!!
        rangeSeekBarView!!.initMaxWidth()
    }

    /**
     * Thumb values are percentages of the duration, so 25 on a 20000 ms video gives 20000 * 25 /
     * 100 = 5000 ms. Only the left thumb seeks the player, so the preview shows the new start
     * frame. timeVideo then holds the range length.
     */
    private fun onSeekThumbs(index: Int, value: Float) {
        when (index) {
            RangeSeekBarView.ThumbType.LEFT.getIndex() -> {
                startPosition = (duration!! * value / 100L).toInt()
                videoView!!.seekTo(startPosition)
            }
            RangeSeekBarView.ThumbType.RIGHT.getIndex() -> {
                endPosition = (duration!! * value / 100L).toInt()
            }
        }
        setProgressBarPosition(startPosition)

        onRangeUpdated(startPosition, endPosition)
        timeVideo = endPosition - startPosition
    }

    /**
     * Releasing a thumb stops polling and pauses, so playback never runs on across a range that
     * has changed.
     */
    private fun onStopSeekThumbs() {
        messageHandler.removeMessages(SHOW_PROGRESS)
        pauseVideo()
    }

    /**
     * On completion the player only moves back to the range start; it does not start playing
     * again.
     */
    private fun onVideoCompleted() {
        videoView!!.seekTo(startPosition)
    }

    /**
     * Returns early at zero duration, where the percentage would not be a finite number.
     * MessageHandler always passes true, which sends position, duration and percent to each
     * listener.
     */
    private fun notifyProgressUpdate(all: Boolean) {
        if (duration!! == 0) return
        val position = videoView!!.currentPosition
        if (all) {
            for (item in listeners!!) {
                item.updateProgress(
                    position, duration!!, position * 100F / duration!!
                )
            }
        } else {
            listeners!![1].updateProgress(
                position, duration!!, position * 100F / duration!!
            )
        }
    }

    /**
     * A tick at or past endPosition stops polling, pauses and arms resetSeekBar; for example, with
     * an end of 8000 ms, a tick at 8005 pauses and the next play restarts at startPosition.
     * Earlier ticks only refresh the playback label.
     */
    private fun updateVideoProgress(time: Int?) {
        //for trim purpose
        if (time!! >= endPosition) {
            messageHandler.removeMessages(SHOW_PROGRESS)
            pauseVideo()
            resetSeekBar = true
            return
        }

        setProgressBarPosition(time)
        onVideoPlaybackReachingTime(time)
    }

    /**
     * Callers that are polling remove SHOW_PROGRESS themselves; this method only pauses and shows
     * the play icon again.
     */
    fun pauseVideo() {
        videoView!!.pause()
        ic_play!!.visibility = View.VISIBLE
    }

    private fun setProgressBarPosition(position: Int) {
        duration!!
    }

    /**
     * Shows the range as converted start and end times, each followed by the short_seconds string,
     * joined by " - ".
     */
    fun onRangeUpdated(startTimeInMs: Int, endTimeInMs: Int) {
        val seconds = getString(R.string.short_seconds)

        trimTimeRangeTextView!!.text = (Constant.ConvertMilisecondToTime(startTimeInMs) + " "
            + seconds + " - " + Constant.ConvertMilisecondToTime(endTimeInMs) + " " + seconds)
    }

    fun onVideoPlaybackReachingTime(timeInMs: Int) {
        val seconds = getString(R.string.short_seconds)
        playbackTimeTextView!!.text = Constant.ConvertMilisecondToTime(timeInMs) + " " + seconds
    }

    /**
     * Formats the byte count as a short human-readable size using the platform Formatter.
     */
    fun onGotVideoFileSize(videoFileSize: Long) {
        videoFileSizeTextView!!.text = Formatter.formatShortFileSize(context, videoFileSize)
    }

    /**
     * Trimmer progress is only logged.
     */
    override fun onProgress(progress: String) {
        Log.i(TAG, "Running: $progress")
    }

    /**
     * Reading the width metadata checks that the output holds a video track; a null width closes
     * the screen with an error. On success the path is stored first, because both the
     * interstitial's dismiss handler and the direct path read it in NextScreen.
     */
    override fun onSuccess(convertedFile: File, type: String) {
        ProcessDialog?.dismiss()

        var retriever = MediaMetadataRetriever()
        retriever.setDataSource(context, Uri.fromFile(convertedFile))

        var videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        retriever.release()
        if (videoWidth != null) {

            File_Path = convertedFile.path

            if(!FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY, false)) {
                ShowFBInterstitialAd()
            } else{
                NextScreen()
            }

        } else {
            finish()
            Constant.ShowErrorToast(this, "Can't play trimmed video try Again!!!")
        }
    }

    /**
     * Dismisses the dialog, logs the stack trace and shows the exception message.
     */
    override fun onFailure(error: Exception) {
        ProcessDialog?.dismiss()

        error.printStackTrace()
        Constant.ShowErrorToast(this, "Error: ${error.message}")
    }

    /**
     * Called when the trimmer reports that it can't run; it dismisses the dialog and shows the
     * message.
     */
    override fun onNotAvailable(error: Exception) {
        ProcessDialog?.dismiss()
        Constant.ShowErrorToast(this, "Error: ${error.message}")
    }

    override fun onFinish() {
        ProcessDialog?.dismiss()
    }

    /**
     * The ad flow runs again on each resume, so ads are reloaded every time the screen returns to
     * the foreground.
     */
    override fun onResume() {
        super.onResume()

        Admobconsent()
    }

    /**
     * Ads removed or no network hides the ad area. An EEA user whose consent is not yet stored
     * goes through the consent process; every other case goes to AdsProcess.
     */
    fun Admobconsent() {
        if(!FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY, false)){

            if (RPClass.isOnline(this)) {

                if (FastSave.getInstance()
                        .getBoolean(RPHelper.EEA_USER_KEY, false)
                ) {
                    // Check Ads Consent Process Complete or Not
                    if (FastSave.getInstance().getBoolean(RPHelper.ADS_CONSENT_SET_KEY, false)) {
                        // Call Ads Process Method
                        AdsProcess()
                    } else {
                        // Call Consent Process Method
                        RPClass.doConsentProcess(this, this)
                    }
                } else {
                    // Call Ads Process Method
                    AdsProcess()
                }
            } else {
                hideViews()
            }
        } else {
            hideViews()
        }

    }

    /**
     * Banner and interstitial load only when the stored Play Store flag is true; otherwise the ad
     * area is hidden.
     */
    private fun AdsProcess() {
        if (FastSave.getInstance().getBoolean(RPHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            loadFBNativeBanner()
            loadFBInterstitialAd()
        } else {
            hideViews()
        }
    }

    /**
     * Looks up the ad container each time because the lateinit field may not have been set yet.
     */
    private fun hideViews() {
        rel_fb_ad_layout = findViewById(R.id.ad_layout)
        rel_fb_ad_layout.visibility = View.GONE
    }

    /**
     * Destroys any earlier banner before creating a new one, so repeated resumes replace the ad
     * instead of adding another.
     */
    private fun loadFBNativeBanner() {

        rel_fb_ad_layout = findViewById(R.id.ad_layout)
        rel_fb_ad_layout.visibility = View.VISIBLE

        nativeBannerAd?.destroy()
        nativeBannerAd = NativeBannerAd(this, RPHelper.fb_native_banner_id)
        nativeBannerAd!!.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
                // Native ad finished downloading all assets
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Native ad failed to load
                Log.e("FB Native Banner:", "Native Banner Ad Error!")
            }

            override fun onAdLoaded(ad: Ad) {
                // A load result for a banner that has since been replaced is ignored.
                if (nativeBannerAd == null || nativeBannerAd !== ad) {
                    return
                }
                // Inflate Native Banner Ad into Container
                nativeBannerInflateAd(nativeBannerAd!!);
            }

            override fun onAdClicked(ad: Ad) {
                // Native ad clicked
            }

            override fun onLoggingImpression(ad: Ad) {
                // Native ad impression
            }
        })
        nativeBannerAd!!.loadAd()
    }

    /**
     * Unregisters the ad's previous view, inflates a fresh unit into the emptied container, adds
     * the AdChoices view and fills the texts. It then registers the view with the call-to-action
     * button as the only clickable view.
     */
    private fun nativeBannerInflateAd(nativeBannerAd: NativeBannerAd) {
        nativeBannerAd!!.unregisterView()

        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_banner_ad_container)
        nativeAdLayout.visibility = View.VISIBLE
        val inflater = LayoutInflater.from(this)
        // Inflate the Ad view.
        adView = inflater.inflate(
            R.layout.fb_native_banner_ad_unit,
            nativeAdLayout,
            false
        ) as LinearLayout
        nativeAdLayout.removeAllViews()
        nativeAdLayout.addView(adView)
        // Add the AdChoices icon
        val adChoicesContainer = adView!!.findViewById<RelativeLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(this, nativeBannerAd!!, nativeAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdTitle = adView!!.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView!!.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel = adView!!.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeIconView = adView!!.findViewById<AdIconView>(R.id.native_icon_view)
        val nativeAdCallToAction = adView!!.findViewById<Button>(R.id.native_ad_call_to_action)

        // Setting the Text.
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
        nativeAdCallToAction.visibility =
            if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdTitle.text = nativeBannerAd.advertiserName
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

        // Specify the clickable areas.
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdCallToAction)
        nativeBannerAd.registerViewForInteraction(
            adView,
            nativeIconView,
            clickableViews
        )
    }

    /**
     * The banner is unregistered and destroyed before the activity itself is torn down.
     */
    override fun onDestroy() {

        if (nativeBannerAd != null) {
            nativeBannerAd!!.unregisterView()
            nativeBannerAd!!.destroy()
        }

        super.onDestroy()
    }

    /**
     * A new interstitial is created on each call. Navigation happens in the dismiss handler, so
     * the next screen opens only after the user closes the ad. Load errors are only logged.
     */
    private fun loadFBInterstitialAd() {
        fb_interstitialAd = InterstitialAd(this, RPHelper.fb_interstitial_id)
        fb_interstitialAd!!.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial ad displayed callback
                Log.e("FB Interstitial:", "Interstitial Display...")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback
                Log.e("FB Interstitial:", "Interstitial Dismiss...")
                NextScreen()
            }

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
        })
        fb_interstitialAd!!.loadAd()
    }

    /**
     * When no interstitial exists or it hasn't loaded, the flow goes straight to the next screen
     * instead of waiting.
     */
    private fun ShowFBInterstitialAd() {
        if (fb_interstitialAd != null) {
            if (fb_interstitialAd!!.isAdLoaded) {
                fb_interstitialAd!!.show()
            } else {
                NextScreen()
            }
        } else {
            NextScreen()
        }
    }

    /**
     * Constant.selectEditVideo picks the editor; otherwise the add-photo screen opens. Both
     * receive File_Path.
     */
    private fun NextScreen() {
        if (Constant.selectEditVideo) {
            EditVideoScreen()
        } else {
            AddPhotoScreen()
        }
    }

    /**
     * Finishes the video list through its static reference, then this activity, so Back from the
     * editor returns to neither screen.
     */
    private fun EditVideoScreen() {

        if (VideoListActivity.videoListactivity != null) {
            VideoListActivity.videoListactivity!!.finish()
        }

        val intent = Intent(this@VideoTrimActivity, VideoEditorActivity::class.java)
        intent.putExtra(Constant.EXTRA_TRIM_VIDEO_PATH, File_Path)
        startActivity(intent)
        finish()
    }

    /**
     * Same as EditVideoScreen but opens AddPhotoActivity.
     */
    private fun AddPhotoScreen() {

        if (VideoListActivity.videoListactivity != null) {
            VideoListActivity.videoListactivity!!.finish()
        }

        val intent = Intent(this@VideoTrimActivity, AddPhotoActivity::class.java)
        intent.putExtra(Constant.EXTRA_TRIM_VIDEO_PATH, File_Path)
        startActivity(intent)
        finish()
    }

    /**
     * Runs the default back handling, then backScreen, which finishes this activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        backScreen()
    }

    private fun backScreen() {
        finish()
    }

    /**
     * Holds the activity weakly so queued delayed messages do not keep it alive. Each message
     * notifies the listeners and re-posts itself 10 ms later while the video is playing. Removing
     * SHOW_PROGRESS ends this loop.
     */
    private class MessageHandler(activity: VideoTrimActivity) : Handler() {
        private val activityRef: WeakReference<VideoTrimActivity>

        init {
            activityRef = WeakReference(activity)
        }

        override fun handleMessage(msg: Message?) {
            val activity = activityRef.get()
            // Stops when the activity is gone or its view field is null.
            if (activity?.videoView == null) {
                return
            }
            activity.notifyProgressUpdate(true)
            if (activity.videoView!!.isPlaying) {
                sendEmptyMessageDelayed(SHOW_PROGRESS, 10)
            }
        }
    }

    /**
     * SHOW_PROGRESS is the message code used by the polling loop and by every removeMessages call.
     */
    companion object {
        private const val MIN_TIME_FRAME = 1000
        private const val SHOW_PROGRESS = 2
    }
}
