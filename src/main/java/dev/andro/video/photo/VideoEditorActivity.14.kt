package dev.andro.video.photo

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.text.Layout
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.appizona.yehiahd.fastsave.FastSave
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.myhexaville.smartimagepicker.ImagePicker
import com.yalantis.ucrop.UCrop
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.sticker.StickerView
import dev.andro.video.photo.sticker.TextSticker
import dev.andro.video.photo.utils.Constant
import java.io.File

class VideoEditorActivity : AppCompatActivity(), View.OnClickListener, FFMpegCallback {

    var finalConvertFile: File? = null

    lateinit var iv_play: ImageView
    private var videoView: VideoView? = null

    private var localDialog: Dialog? = null
    private var stop_position: Int = 0
    private var save_video = 0

    private var fb_interstitialAd: InterstitialAd? = null

    private var imagePicker: ImagePicker? = null

    inner class SimpleGesture: GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onClickVideoPlayPause()
            return true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // A UCrop result is handled here and returns early, so the image picker never sees it;
            // data must be non-null for a successful crop.
            if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                val uri: Uri? = UCrop.getOutput(data!!)
                if (uri != null) {
                    Constant.selected_bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
                    startActivity(Intent(this@VideoEditorActivity, FreeCropActivity::class.java))
                }
                return
            }
            // Every result that is not a successful crop goes to the image picker; any exception,
            // including a null picker, is only logged.
            imagePicker!!.handleActivityResult(resultCode, requestCode, data)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun expand(v: View) {
        // Measures with MATCH_PARENT and WRAP_CONTENT passed straight as measure specs to get the
        // natural height before the view is shrunk for the animation.
        v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val targetHeight = v.measuredHeight

        // Height starts at 1 rather than 0, so the view is not laid out as zero-height while it is
        // made visible.
        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // On the final frame the height goes back to WRAP_CONTENT, so the view can still
                // resize to its content; before that it grows linearly, e.g. targetHeight 400 at
                // interpolatedTime 0.25 gives 100.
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

    fun collapse(v: View) {
        // Uses the last measured height, so the view must have been laid out at least once or the
        // animation runs from 0.
        val initialHeight = v.measuredHeight
        val animation: Animation = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    // Shrinks linearly from the height measured when collapse began, e.g. 400 at
                    // interpolatedTime 0.75 gives 100; on the last frame the view is hidden
                    // instead of being set to height 0.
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

    override fun onPause() {
        // The position is kept so onResume can seek back to it.
        stop_position = videoView!!.currentPosition
        if (videoView!!.isPlaying) {
            videoView!!.pause()
        }
        iv_play.visibility = View.VISIBLE
        super.onPause()
    }

    override fun onProgress(progress: String) {
        Log.i(TAG, "Running: $progress")
    }

    /**
     * After conversion the viewer opens either once the interstitial is dismissed or straight away
     * if ads are removed or none is loaded.
     */
    override fun onSuccess(convertedFile: File, type: String) {
        localDialog?.dismiss()
        finalConvertFile = convertedFile

        // Users who removed ads skip the interstitial and go directly to the result.
        if(!FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY,false)) {
            ShowFBInterstitialAd()
        }
        else {
            videoViewScreen()
        }
    }

    override fun onFailure(error: Exception) {
        localDialog?.dismiss()
        error.printStackTrace()
        Constant.ShowErrorToast(this,"Error: " + error.message)
    }

    override fun onNotAvailable(error: Exception) {
        localDialog?.dismiss()
        Constant.ShowErrorToast(this,"Error: " + error.message)
    }

    override fun onResume() {
        super.onResume()
        runOnUiThread { Admobconsent() }

        // While save_video is 1, playback is not restarted on resume.
        if (save_video != 1) {
            if (videoView != null) {
                videoView!!.seekTo(stop_position)
                iv_play.visibility = View.INVISIBLE
                videoView!!.start()
            }
        }
    }

    /**
     * Called on every resume; EEA users without recorded consent go through the consent flow
     * instead of loading an ad, and nothing loads while offline or with ads removed.
     */
    fun Admobconsent() {
        if(!FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY,false)) {
            if (RPClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean(RPHelper.EEA_USER_KEY, false)) {
                    if(!FastSave.getInstance().getBoolean(RPHelper.ADS_CONSENT_SET_KEY,false)) {
                        // Needs HomeActivity.homeActivity to be set, otherwise this throws.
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

    private fun AdsProcess() {
        // The interstitial is only loaded for users flagged as Play Store users.
        if(FastSave.getInstance().getBoolean(RPHelper.GOOGLE_PLAY_STORE_USER_KEY,false)) {
            loadFBInterstitialAd()
        }
    }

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
                // Dismissing the ad is what moves on to the result screen.
                videoViewScreen()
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
        }
        fb_interstitialAd!!.setAdListener(interstitialAdListener)

        fb_interstitialAd!!.loadAd()
    }

    /**
     * Falls back to the result screen when no ad exists or it has not loaded yet, so the user is
     * never left waiting.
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
     * Needs finalConvertFile to be set, so it must only run after onSuccess; this activity
     * finishes so back does not return here.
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

    private fun backScreen() {
        finish()
    }

    override fun onFinish() {}

    external fun stringFromCommand4(): String

    companion object {
        var video_editor_activity: VideoEditorActivity? = null

        private var TAG = VideoEditorActivity::class.java.simpleName

        lateinit var stickerview: StickerView
        var video_input: String? = null
        var cameraPath: String? = null

        //Sticker
        lateinit var textStickerEdit: TextSticker
        var txtSticker_sticker: TextSticker? = null
        val linkImage: String = ""
        var bitmapBorder: Bitmap? = null
        var bitmapSticker: Bitmap? = null
        var isAddText = false


        fun getLocationOnScreen(view: View): Point {
            val location = intArrayOf(0, 0)
            view.getLocationOnScreen(location)

            return Point(location[0], location[1])
        }

        /**
         * Reuses textStickerEdit, which must already be initialised, and swaps it in place on the
         * sticker view.
         */
        fun UpdateTextSticker(str: String,ctx: Context){
            txtSticker_sticker = textStickerEdit
            val drawable: Drawable = ContextCompat.getDrawable(ctx,R.drawable.sticker_transparent_background)!!
            txtSticker_sticker!!.setDrawable(drawable)
            txtSticker_sticker!!.setText(str)
            txtSticker_sticker!!.resizeText()
            stickerview.replace(textStickerEdit)
        }

        private fun getPowerOfTwoForSampleRatio(ratio: Double): Int {
            // Rounds the ratio down to a power of two, e.g. 5.7 floors to 5 and gives 4; ratios
            // below 1 give 0, which is replaced with 1 so the sample size is never zero.
            val k = Integer.highestOneBit(Math.floor(ratio).toInt())
            return if (k == 0) 1 else k
        }

        /**
         * New text stickers are white and centred; stickerview must be initialised before this is
         * called.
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
