/*
 * Lists the videos in the shared media store whose file path contains the app's main folder name,
 * and opens a tapped one in VideoViewActivity. Each onResume runs the ad consent checks and starts
 * a background task that queries the store and filters the rows. Back on the main thread, that
 * task either binds the result to a new MyWorkAdapter or shows the empty text. The progress
 * indicator built in onCreate is shown before the query and dismissed after it, so onCreate must
 * run before the task starts. Ads are decided from flags read through FastSave, and back
 * navigation passes through a loaded interstitial, finishing the activity when it closes.
 */
package dev.andro.video.photo

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.appizona.yehiahd.fastsave.FastSave
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.kaopiz.kprogresshud.KProgressHUD
import com.stupendousgame.multiphoto.video.classes.VideoListData

import dev.andro.video.photo.adapter.MyWorkAdapter
import dev.andro.video.photo.utils.Constant
import dev.andro.video.photo.utils.RecyclerItemClickListener

import java.util.ArrayList

class MyWorkActivity : AppCompatActivity() {
    // Facebook native banner ad views
    lateinit var rel_fb_ad_layout: RelativeLayout
    lateinit var nativeAdLayout: NativeAdLayout
    lateinit var adView: LinearLayout
    /**
     * Replaced on every banner load. loadFBNativeBanner destroys the previous instance before
     * creating the next, and onDestroy releases the last one.
     */
    var nativeBannerAd: NativeBannerAd? = null
    /**
     * Stays null until loadAd runs, which happens only on the AdsProcess path. While it is null,
     * showInterstitialAd just finishes the activity.
     */
    var ad_mob_interstitial: InterstitialAd? = null
    lateinit var interstitial_adRequest: AdRequest
    lateinit var rv_video_list: RecyclerView
    lateinit var txt_empty_text: TextView
    lateinit var iv_back: ImageView
    var hud: KProgressHUD? = null
    /**
     * getVideoList replaces this reference with a freshly built list instead of filling the
     * current one, and onPostExecute wraps that new list in a new adapter.
     */
    var vid_List_dataArrayList = ArrayList<VideoListData>()
    var myworkAdapter: MyWorkAdapter? = null
    /**
     * Index of the last tapped row. VideoViewScreen reads it to pick which path to open.
     */
    var clickPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the window is
        // fullscreen from its first layout.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_work)
        // Published through the companion object. onDestroy clears it only if it still points at
        // this instance, so a newer instance is not wiped by an older one's teardown.
        myWorkActivity = this
        setView()
        // Built once here and reused by every loadCursordata run. onPreExecute dereferences it
        // with !!, which is why the task is started only from onResume, after onCreate.
        hud = KProgressHUD.create(this@MyWorkActivity)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("Getting video list...")
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
        rv_video_list.hasFixedSize()
        rv_video_list.layoutManager = LinearLayoutManager(applicationContext)
        val mclick = object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Taps are ignored while the list is empty, so VideoViewScreen is never asked to
                // index into an empty list.
                if (vid_List_dataArrayList.size > 0) {
                    clickPosition = position
                    Constant.myworkclick = true
                    VideoViewScreen()
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {}
        }
        rv_video_list.addOnItemTouchListener(RecyclerItemClickListener(this@MyWorkActivity,
            rv_video_list,
            mclick))
    }

    private fun setView() {
        rv_video_list = findViewById<View>(R.id.rv_video_list) as RecyclerView
        txt_empty_text = findViewById<View>(R.id.txt_empty_text) as TextView
        iv_back = findViewById<View>(R.id.iv_back) as ImageView
        // The back arrow goes through onBackPressed, so it gets the same interstitial step as the
        // system back key.
        iv_back.setOnClickListener { onBackPressed() }
    }

    private fun getVideoList(): Boolean {
        // A new list is filled here, off the main thread, and handed on once complete; the one
        // the shown adapter reads is never changed under it.
        val videoListData = ArrayList<VideoListData>()
        val projection = arrayOf(MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA)
        // The % wildcards make the LIKE match the folder name anywhere in the path. For example, a
        // folder name F becomes %F%, which matches both /a/F/x.mp4 and /F/y.mp4.
        val selectLike = "%" + Constant.APP_MAIN_FOLDER + "%"
        // Rows come back ordered by descending _ID, so the most recently added videos are listed
        // first.
        val cursor = contentResolver
            .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Video.Media.DATA + " like ? ",
                arrayOf(selectLike),
                MediaStore.Video.Media._ID + " DESC")
        // The !! throws if the resolver returns no cursor at all. A cursor with zero rows gives
        // an empty list.
        val count = cursor!!.count
        // Worked example: with three matching rows of durations 0, 2000 and 4000 ms, the loop
        // reads all three rows, keeps two, and the method returns true.
        if (count > 0) {
            // The cursor is positioned once here. Each pass reads the current row, then moveToNext
            // advances it, so exactly count rows are read.
            cursor.moveToFirst()
            for (i in 0 until count) {
                val videoList = VideoListData()
                videoList.videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID))
                videoList.videoName =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME))
                videoList.videoPath =
                    cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                videoList.duration =
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))
                // Entries with a zero or missing duration are skipped.
                if (videoList.duration > 0) {
                    videoListData.add(videoList)
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        vid_List_dataArrayList = videoListData
        // True only when at least one video was kept.
        return videoListData.size > 0
    }

    /**
     * Runs getVideoList off the main thread and applies the result to the views on the main
     * thread. A new instance is created on every onResume because an AsyncTask can execute only
     * once.
     */
    inner class loadCursordata : AsyncTask<Void, Void, Boolean>() {

        override fun onPreExecute() {
            // Display the progressbar
            hud!!.show()
        }

        override fun doInBackground(vararg params: Void): Boolean? {
            return getVideoList()
        }

        override fun onPostExecute(hasVideos: Boolean?) {
            // On success, the adapter is rebuilt rather than notified of changes, so it always
            // wraps the list getVideoList just produced.
            if (hasVideos!!) {
                txt_empty_text.visibility = View.GONE
                rv_video_list.visibility = View.VISIBLE
                myworkAdapter = MyWorkAdapter(this@MyWorkActivity, vid_List_dataArrayList)
                rv_video_list.adapter = myworkAdapter
            } else {
                // With no kept videos, the list is hidden and the empty text is shown instead.
                txt_empty_text.visibility = View.VISIBLE
                rv_video_list.visibility = View.GONE
            }
            // The indicator is dismissed on both branches, even if the user already cancelled it.
            hud!!.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        // The ad checks run on every resume, so a new banner and a new interstitial are requested
        // each time the screen comes back.
        Admobconsent()
        vid_List_dataArrayList.clear()
        loadCursordata().execute()
    }

    companion object {
        /**
         * Holds the most recently created instance. It is set in onCreate and cleared when that
         * instance is destroyed.
         */
        var myWorkActivity: Activity? = null
    }

    /**
     * Decision order: if ads were removed, or the device is offline, the ad layout is hidden. An
     * EEA user without a recorded consent goes to the consent process. Every other case goes to
     * AdsProcess.
     */
    fun Admobconsent() {
        if (!FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY, false)) {
            if (RPClass.isOnline(this@MyWorkActivity)) {
                if (FastSave.getInstance().getBoolean(RPHelper.EEA_USER_KEY, false)) {
                    if (FastSave.getInstance().getBoolean(RPHelper.ADS_CONSENT_SET_KEY, false)) {
                        AdsProcess()
                    } else {
                        // On this branch the ad layout is neither shown nor hidden here; it keeps
                        // its current visibility.
                        RPClass.doConsentProcess(this@MyWorkActivity, this@MyWorkActivity)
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
     * Ads are loaded only when the Play Store user flag is set; otherwise the ad layout is hidden.
     */
    private fun AdsProcess() {
        if (FastSave.getInstance().getBoolean(RPHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            loadFBNativeBanner()
            loadAd()
        } else {
            hideViews()
        }
    }
    private fun hideViews() {
        // The layout is looked up again on each call, because this can run before
        // loadFBNativeBanner has ever assigned the lateinit field.
        rel_fb_ad_layout = findViewById<View>(R.id.ad_layout) as RelativeLayout
        rel_fb_ad_layout.visibility = View.GONE
    }
    private fun loadFBNativeBanner() {
        rel_fb_ad_layout = findViewById<View>(R.id.ad_layout) as RelativeLayout
        rel_fb_ad_layout.visibility = View.VISIBLE
        // Destroying the previous banner before replacing it keeps only one native ad alive across
        // repeated resumes.
        nativeBannerAd?.destroy()
        nativeBannerAd = NativeBannerAd(this, RPHelper.fb_native_banner_id)
        nativeBannerAd?.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
                // Native ad finished downloading all assets
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Native ad failed to load
                Log.e("FB Native Banner:", "Native Banner Ad Error!")
            }

            override fun onAdLoaded(ad: Ad) {
                // The identity check drops callbacks from a banner that has since been replaced.
                // Only the current nativeBannerAd is inflated.
                if (nativeBannerAd == null || nativeBannerAd !== ad) {
                    return
                }
                // Inflate Native Banner Ad into Container
                nativeBannerInflateAd(nativeBannerAd!!)
            }

            override fun onAdClicked(ad: Ad) {
                // Native ad clicked
            }

            override fun onLoggingImpression(ad: Ad) {
                // Native ad impression
            }
        })

        // Request an ad
        nativeBannerAd?.loadAd()
    }
    private fun nativeBannerInflateAd(nativeBannerAd: NativeBannerAd) {
        // Any earlier view registration is cleared before the views are rebuilt and registered
        // again below.
        nativeBannerAd.unregisterView()

        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_banner_ad_container)
        nativeAdLayout.visibility = View.VISIBLE
        val inflater = LayoutInflater.from(this)
        // Inflate the Ad view.
        adView = inflater.inflate(R.layout.fb_native_banner_ad_unit, nativeAdLayout, false) as LinearLayout
        nativeAdLayout.removeAllViews()
        nativeAdLayout.addView(adView)

        // Add the AdChoices icon
        val adChoicesContainer: RelativeLayout = adView.findViewById(R.id.ad_choices_container)
        // The AdChoices view is tied to this ad and to the layout. Its container is emptied first
        // for the same reason as the banner container.
        val adOptionsView = AdOptionsView(this, nativeBannerAd, nativeAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdIconView = adView.findViewById<AdIconView?>(R.id.native_icon_view)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.visibility = if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdTitle.text = nativeBannerAd.advertiserName
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation


        // Create a list of clickable views
        val clickableViews: MutableList<View?> = ArrayList<View?>()
        clickableViews.add(nativeAdCallToAction)

        // Register the CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
            adView,
            nativeAdIconView,
            clickableViews
        )
    }

    override fun onDestroy() {
        // Unregistering before destroy detaches the ad from the views that are being torn down
        // with the activity.
        if (nativeBannerAd != null) {
            nativeBannerAd?.unregisterView()
            nativeBannerAd?.destroy()
        }
        if (myWorkActivity === this) myWorkActivity = null
        super.onDestroy()
    }


    fun loadAd() {
        try {
            val extras = Bundle()
            // This extras bundle is attached only when the non-personalized flag is set; otherwise
            // the request is built with no extras.
            extras.putString("npa", "1")
            if (FastSave.getInstance().getBoolean(RPHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)) {
                interstitial_adRequest = AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
            } else {
                interstitial_adRequest = AdRequest.Builder().build()
            }
            // A new interstitial is created on each call. If any step throws, the exception is
            // printed and ad_mob_interstitial keeps whatever value it had reached.
            ad_mob_interstitial = InterstitialAd(this)
            ad_mob_interstitial!!.setAdUnitId(RPHelper.ad_mob_interstitial_id)
            ad_mob_interstitial!!.loadAd(interstitial_adRequest)
            ad_mob_interstitial!!.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                }

                // Closing the interstitial finishes the activity, which completes the back
                // navigation that opened it.
                override fun onAdClosed() {
                    super.onAdClosed()
                    backScreen()
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If ads were not removed, back is routed through the interstitial; otherwise the activity
     * finishes directly.
     */
    override fun onBackPressed() {
        if (!FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY, false)) {
            showInterstitialAd()
        } else
            backScreen()

    }

    /**
     * The ad is shown only when it exists and has finished loading. In both other cases the
     * activity finishes at once, so back never stalls waiting for an ad.
     */
    private fun showInterstitialAd() {
        if (ad_mob_interstitial != null) {
            if (ad_mob_interstitial!!.isLoaded) {
                ad_mob_interstitial!!.show()
            } else backScreen()
        } else backScreen()
    }

    private fun backScreen() {
        finish()
    }

    /**
     * Passes the tapped row's file path under the videourl extra, using the list the adapter was
     * built from.
     */
    private fun VideoViewScreen() {
        val intent = Intent(this@MyWorkActivity, VideoViewActivity::class.java)
        intent.putExtra("videourl", vid_List_dataArrayList[clickPosition].videoPath)
        startActivity(intent)
    }


}
