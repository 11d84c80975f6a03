/*
 * Plays one saved video file whose path arrives in the "videourl" intent extra, with a play/pause
 * button, a seek bar and elapsed and total time labels, and offers delete, share and a folder or
 * home button. onCreate binds views in setView, reads the path and probes its length in setObject,
 * then wires handlers in setListener. onResume resets playback to the start and runs the ad chain
 * Admobconsent, then AdsProcess, then loadFBNativeBanner or hideViews. The click handler, the
 * completion listener and seekrunnable share play state through isPlay, duration and the one
 * handler. The instance is published in videoViewActivity, and backScreen finishes several other
 * screens through their static references before closing this one.
 */
package dev.andro.video.photo

import android.app.Dialog
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.appizona.yehiahd.fastsave.FastSave
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd

import dev.andro.video.photo.utils.Constant

import java.io.File

class VideoViewActivity : AppCompatActivity() {
    lateinit var img_folder: ImageView
    lateinit var rel_fb_ad_layout: RelativeLayout
    var nativeBannerAd: NativeBannerAd? = null
    lateinit var adView: LinearLayout
    lateinit var nativeAdLayout: NativeAdLayout
    lateinit var tvVideoName: TextView
    lateinit var iv_back: ImageView
    lateinit var txt_folder: TextView
    var videoview: VideoView? = null
    lateinit var seekVideo: SeekBar
    lateinit var tvStartVideo: TextView
    lateinit var tvEndVideo: TextView
    lateinit var btnPlayVideo: ImageView
    lateinit var Delete: RelativeLayout
    lateinit var Folder: RelativeLayout
    lateinit var Share: RelativeLayout
    /**
     * True while the click handler treats the video as playing. It flips on every click of
     * btnPlayVideo and is set back to false by completion and by onResume, so the button icon
     * follows it.
     */
    var isPlay = false
    /**
     * Length in milliseconds read from the VideoView once it is prepared. It is the seek bar
     * maximum and the position seekrunnable compares against to stop.
     */
    var duration = 0
    /**
     * Created on the main thread, so posted runnables run there. seekrunnable is posted and
     * removed only through this instance, so removeCallbacks here stops the progress loop.
     */
    var handler = Handler()
    var outputformat = ""
    var videoPath = ""
    var deletedialog: Dialog? = null
    /**
     * The title and fullscreen flags are set before setContentView. The three init steps then run
     * in this order because setObject and setListener use views that setView assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_view)
        // Published before init so other screens can reach or finish this one. onDestroy clears it
        // only if it still points here.
        videoViewActivity = this

        //Init
        setView()
        setObject()
        setListener()
    }

    private fun setView() {
        Delete = findViewById(R.id.rel_delete)
        Folder = findViewById(R.id.rel_folder)
        Share = findViewById(R.id.rel_share)
        videoview = findViewById(R.id.vvScreen)
        seekVideo = findViewById(R.id.sbVideo)
        tvStartVideo = findViewById(R.id.tvStartVideo)
        tvEndVideo = findViewById(R.id.tvEndVideo)
        btnPlayVideo = findViewById(R.id.btnPlayVideo)
        tvVideoName = findViewById(R.id.tvVideoName)
        iv_back = findViewById(R.id.iv_back)
        txt_folder = findViewById(R.id.txt_folder)
        img_folder = findViewById(R.id.img_folder)
    }

    private fun setObject() {
        // The path is required, so a missing "videourl" extra throws here and ends onCreate.
        videoPath = intent.getStringExtra("videourl")!!
        // Keeps the text after the last dot, so "/x/clip.mp4" gives "mp4". With no dot,
        // lastIndexOf is -1 and the start index becomes 0, so the whole path is kept.
        outputformat = videoPath.substring(videoPath.lastIndexOf(".") + 1)

        videoview!!.setVideoURI(Uri.parse(videoPath))

        // A separate MediaPlayer is created only to read the length and is released at once.
        // create returns null when the source cannot be prepared, which takes the error branch.
        val mp = MediaPlayer.create(
            this@VideoViewActivity,
            Uri.parse(videoPath)
        )
        if (mp != null) {
            AddPhotoActivity.maxDurationInMs = mp.duration
            mp.release()
        } else {
            Constant.ShowErrorToast(
                this@VideoViewActivity,
                "Error While getting duration!"
            )
            onBackPressed()
        }
        // Seeks to the middle of the length just read, so 10000 ms gives 5000 ms.
        videoview!!.seekTo(AddPhotoActivity.maxDurationInMs / 2)
        val videoFile = File(videoPath)

        // The name label is set only when the path names an existing file; otherwise it keeps its
        // layout text.
        if (videoFile.exists()) {
            tvVideoName.text = videoFile.name
        }

        // Constant.myworkclick picks the folder button's role. When true it shows Home, and the
        // click handler goes back. When false it shows My Files, and the click opens
        // MyWorkActivity.
        if (Constant.myworkclick) {
            img_folder.setImageResource(R.drawable.home)
            txt_folder.text = "Home"
        } else {
            img_folder.setImageResource(R.drawable.folder)
            txt_folder.text = "My Files"
        }
    }

    private fun setListener() {
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        videoview!!.setOnErrorListener { mediaPlayer, what, extra ->
            Constant.ShowErrorToast(
                this@VideoViewActivity,
                "Can't play video!"
            )
            true
        }

        // Runs once the source is ready. It seeks to 1 ms and sizes the seek bar to the length, so
        // bar progress and seekTo positions are both in milliseconds.
        videoview!!.setOnPreparedListener { mp ->
            videoview!!.seekTo(1)
            duration = videoview!!.duration
            seekVideo.max = duration
            tvStartVideo.text = "00:00"
            tvEndVideo.text =
                Constant.ConvertMilisecondToTime(duration)
        }
        // Puts the icon, position, bar and label back at the start and stops the update loop.
        // Clearing isPlay makes the next click start playback.
        videoview!!.setOnCompletionListener {
            btnPlayVideo.setBackgroundResource(R.drawable.play)
            videoview!!.seekTo(0)
            seekVideo.setProgress(0)
            tvStartVideo.text = "00:00"
            handler.removeCallbacks(seekrunnable)
            isPlay = false
        }
        btnPlayVideo.setOnClickListener(View.OnClickListener {
            // The pause branch stops polling so the bar stays where playback paused. The play
            // branch first seeks to the bar's position, which carries any drag made while paused,
            // then starts polling after 500 ms.
            if (isPlay) {
                videoview!!.pause()
                handler.removeCallbacks(seekrunnable)
                btnPlayVideo.setBackgroundResource(R.drawable.play)
            } else {
                videoview!!.seekTo(seekVideo.progress)
                videoview!!.start()
                handler.postDelayed(seekrunnable, 500)
                videoview!!.setVisibility(View.VISIBLE)
                btnPlayVideo.setBackgroundResource(R.drawable.pause)
            }
            // Toggled after either branch, so isPlay matches the icon just set.
            isPlay = !isPlay
        })
        seekVideo.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Only the release of a drag seeks; moving the thumb does nothing until then, so the
            // video jumps once per drag.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val progress = seekBar.progress
                videoview!!.seekTo(progress)
                tvStartVideo.text =
                    Constant.ConvertMilisecondToTime(progress)
            }
        })
        iv_back.setOnClickListener(View.OnClickListener { onBackPressed() })
        // Pauses before the confirm dialog, so the video does not keep playing behind it.
        Delete.setOnClickListener(View.OnClickListener {
            if (videoview!!.isPlaying) {
                videoview!!.pause()
            }
            deleteDialog()
        })
        Folder.setOnClickListener(View.OnClickListener {
            // In Home mode the MyWorkActivity instance, if one is stored, is finished before
            // backScreen closes the editing screens and this one.
            if (Constant.myworkclick) {
                if (MyWorkActivity.myWorkActivity != null) MyWorkActivity.myWorkActivity!!.finish()
                onBackPressed()
            } else {
                myWorkScreen()
            }
        })
        Share.setOnClickListener(View.OnClickListener { share() })
    }

    /**
     * Progress loop that reposts itself every 500 ms while playing and copies the current position
     * to the bar and label. For example, at 3200 ms of 10000 the bar reads 3200 and the loop
     * reposts. It stops when the position equals duration exactly, resetting to 00:00. It also
     * stops when playback is no longer running, and then it moves the bar and label to the full
     * length.
     */
    var seekrunnable: Runnable = object : Runnable {
        override fun run() {
            if (videoview!!.isPlaying) {
                val currentPosition = videoview!!.currentPosition
                seekVideo.setProgress(currentPosition)
                tvStartVideo.text =
                    Constant.ConvertMilisecondToTime(currentPosition)
                if (currentPosition == duration) {
                    seekVideo.setProgress(0)
                    tvStartVideo.text = "00:00"
                    handler.removeCallbacks(seekrunnable)
                    return
                }
                handler.postDelayed(seekrunnable, 500)
            } else {
                seekVideo.setProgress(duration)
                tvStartVideo.text =
                    Constant.ConvertMilisecondToTime(duration)
                handler.removeCallbacks(seekrunnable)
            }
        }
    }

    private fun share() {
        if (videoview!!.isPlaying) {
            videoview!!.pause()
            handler.removeCallbacks(seekrunnable)
        }
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "video/mp4"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Pe Photo")
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://$videoPath"))
            shareIntent.putExtra(Intent.EXTRA_TEXT, "video")
            startActivity(Intent.createChooser(shareIntent, "Where to Share?"))
        } catch (e: Exception) {
            Constant.ShowErrorToast(this@VideoViewActivity, e.toString())
        }
    }

    /**
     * Builds a new dialog on each call and keeps it in deletedialog so the button handlers can
     * dismiss it. Yes deletes the file, then leaves through backScreen, then dismisses; No only
     * dismisses.
     */
    private fun deleteDialog() {
        deletedialog = Dialog(this, R.style.DialogAnimation)
        deletedialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        deletedialog!!.setContentView(R.layout.dialog_delete)

        val txt_header = deletedialog!!.findViewById<TextView>(R.id.dialog_clear_txt_header)
        val txt_message = deletedialog!!.findViewById<TextView>(R.id.dialog_clear_txt_message)
        val rel_btn_yes = deletedialog!!.findViewById<RelativeLayout>(R.id.rel_btn_yes)
        val rel_btn_no = deletedialog!!.findViewById<RelativeLayout>(R.id.rel_btn_no)
        rel_btn_yes.setOnClickListener {
            deleteVideoFile(videoPath)
            onBackPressed()
            deletedialog!!.dismiss()
        }
        rel_btn_no.setOnClickListener { deletedialog!!.dismiss() }

        deletedialog!!.show()
    }

    /**
     * Removes the file and then its MediaStore video row, matched on the DATA column equal to the
     * same path. The success toast appears only when the file was deleted.
     */
    fun deleteVideoFile(filePath: String) {
        val file = File(filePath)
        if (file.delete()) {
            val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            // The selection uses a ? placeholder, so the path is passed as an argument rather than
            // written into the query text.
            contentResolver.delete(
                uri,
                MediaStore.Video.VideoColumns.DATA + "=?",
                arrayOf(filePath)
            )
            RPClass.showSuccessToast(
                this@VideoViewActivity,
                "Video Deleted Successfully!"
            )
        } else {
            Constant.ShowErrorToast(this@VideoViewActivity, "Video not deleted!")
        }
    }

    /**
     * Runs after onCreate and on every return to the screen. It refreshes the ad decision, then
     * shows a paused state at the start, and the button is raised above its siblings so it stays
     * visible over the video.
     */
    override fun onResume() {
        super.onResume()
        Admobconsent()
        isPlay = false
        btnPlayVideo.setBackgroundResource(R.drawable.play)
        btnPlayVideo.bringToFront()
        videoview!!.seekTo(1)
        seekVideo.setProgress(0)
        tvStartVideo.text = "00:00"
    }

    /**
     * Decides on ads from FastSave flags, each of which defaults to false when unset. The ad area
     * is hidden when ads are removed or when RPClass.isOnline returns false. A user flagged as EEA
     * with no stored consent goes to RPClass.doConsentProcess instead. Every other case goes to
     * AdsProcess.
     */
    fun Admobconsent() {
        if (!FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY, false)) {
            if (RPClass.isOnline(this@VideoViewActivity)) {
                if (FastSave.getInstance().getBoolean(RPHelper.EEA_USER_KEY, false)) {
                    if (FastSave.getInstance().getBoolean(RPHelper.ADS_CONSENT_SET_KEY, false)) {
                        AdsProcess()
                    } else {
                        RPClass.doConsentProcess(this@VideoViewActivity, this@VideoViewActivity)
                    }
                } else {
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
     * Loads the banner only when the GOOGLE_PLAY_STORE_USER_KEY flag is set; otherwise the ad area
     * is hidden.
     */
    private fun AdsProcess() {
        if (FastSave.getInstance().getBoolean(RPHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            loadFBNativeBanner()
        } else {
            hideViews()
        }
    }

    /**
     * Looks up ad_layout on each call, so rel_fb_ad_layout is assigned before it is used.
     */
    private fun hideViews() {
        rel_fb_ad_layout = findViewById(R.id.ad_layout)
        rel_fb_ad_layout.setVisibility(View.GONE)
    }


    private fun loadFBNativeBanner() {
        rel_fb_ad_layout = findViewById(R.id.ad_layout)
        rel_fb_ad_layout.setVisibility(View.VISIBLE)

        // onResume can reach this method repeatedly, so any earlier ad object is destroyed before
        // a new one replaces it.
        nativeBannerAd?.destroy()
        nativeBannerAd = NativeBannerAd(this, RPHelper.fb_native_banner_id)

        val nativeAdListener: NativeAdListener = object : NativeAdListener {

            override fun onMediaDownloaded(ad: Ad) {
            }

            override fun onError(ad: Ad, adError: AdError) {
                Log.e("FB Native Banner:", "Native Banner Ad Error!")
            }

            override fun onAdLoaded(ad: Ad) {
                // Ignores callbacks from an ad object that has since been replaced, so only the
                // latest request fills the layout.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return
                }
                nativeBannerInflateAd(nativeBannerAd!!)
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }
        }

        nativeBannerAd!!.setAdListener(nativeAdListener)
        nativeBannerAd!!.loadAd()
    }

    /**
     * Clears earlier interaction registration and fills the inflated unit's text and
     * call-to-action from the ad. It then registers only the call-to-action button as clickable,
     * with the icon view passed as the ad's icon.
     */
    private fun nativeBannerInflateAd(nativeBannerAd: NativeBannerAd) {
        nativeBannerAd.unregisterView()
        nativeAdLayout = findViewById(R.id.native_banner_ad_container)
        nativeAdLayout.setVisibility(View.VISIBLE)
        val inflater = LayoutInflater.from(this@VideoViewActivity)
        adView = inflater.inflate(
            R.layout.fb_native_banner_ad_unit,
            nativeAdLayout,
            false
        ) as LinearLayout
        // The layout is inflated without attaching and then added in place of any earlier ad
        // view.
        nativeAdLayout.removeAllViews()
        nativeAdLayout.addView(adView)

        val adChoicesContainer =
            adView.findViewById<RelativeLayout>(R.id.ad_choices_container)
        // The container is cleared before the options view is inserted first, so repeated loads
        // show only one.
        val adOptionsView = AdOptionsView(this@VideoViewActivity, nativeBannerAd, nativeAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdIconView = adView.findViewById<AdIconView>(R.id.native_icon_view)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        // INVISIBLE rather than GONE keeps the button's space, so the row does not shift.
        nativeAdCallToAction.visibility =
            if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdTitle.text = nativeBannerAd.advertiserName
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdCallToAction)
        nativeBannerAd.registerViewForInteraction(
            adView,
            nativeAdIconView,
            clickableViews
        )
    }

    /**
     * The ad is unregistered and destroyed before the superclass teardown.
     */
    override fun onDestroy() {
        if (nativeBannerAd != null) {
            nativeBannerAd!!.unregisterView()
            nativeBannerAd!!.destroy()
        }
        // Cleared only if the static still points to this instance, so a newer VideoViewActivity
        // already stored there is kept.
        if (videoViewActivity === this) videoViewActivity = null
        super.onDestroy()
    }

    /**
     * Back always goes through backScreen, so the system back key also closes the editing screens.
     */
    override fun onBackPressed() {
        backScreen()
    }

    /**
     * Finishes each editing screen whose static reference is set, then this one, so leaving does
     * not return to any of them.
     */
    private fun backScreen() {
        if (VideoListActivity.videoListactivity != null) VideoListActivity.videoListactivity!!.finish()
        if (AddPhotoActivity.addPhotoActivity != null) AddPhotoActivity.addPhotoActivity!!.finish()
        if (VideoEditorActivity.video_editor_activity != null) VideoEditorActivity.video_editor_activity!!.finish()
        if (FreeCropActivity.activity_free_crop != null) FreeCropActivity.activity_free_crop!!.finish()
        finish()
    }

    /**
     * Opens the file list and closes this screen so it does not stay underneath.
     */
    private fun myWorkScreen() {
        val intent = Intent(this, MyWorkActivity::class.java)
        startActivity(intent)
        finish()
    }

    companion object {
        var videoViewActivity: VideoViewActivity? = null
    }
}
