/*
 * Shows the device's videos as a three-column grid and opens the trim screen for the one the user
 * taps. onCreate wires up the views, reads the album extra, then starts GetVideoTask. That task
 * queries MediaStore on a background thread into videoListArraylist and, back on the main thread,
 * hands the list to VideoListAdapter. A tap picks the item at the tapped position and sends its
 * file path to VideoTrimActivity. Each onResume separately checks stored FastSave flags to either
 * load a native banner ad into ad_layout or hide it, and onDestroy releases the ad and clears the
 * static instance reference.
 */
package dev.andro.video.photo

import android.annotation.SuppressLint
import android.content.Intent
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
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
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mivora.videopephoto.adapter.VideoListAdapter
import com.appizona.yehiahd.fastsave.FastSave
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.kaopiz.kprogresshud.KProgressHUD
import com.stupendousgame.multiphoto.video.classes.VideoListData

import dev.andro.video.photo.utils.Constant
import dev.andro.video.photo.utils.RecyclerItemClickListener

class VideoListActivity : AppCompatActivity() {
    companion object {
        /**
         * Set in onCreate and cleared in onDestroy only while it still points at this instance, so
         * an older instance being torn down never wipes a newer one's reference; the lint warning
         * is suppressed because the field holds an Activity.
         */
        @SuppressLint("StaticFieldLeak")
        var videoListactivity: VideoListActivity? =null
    }
    lateinit var iv_back: ImageView
    lateinit var rv_video_list: RecyclerView
    lateinit var adView: LinearLayout
    var SelectedAlbum: String? = null
    /**
     * Filled on the background thread by getVideosList and read on the main thread only from
     * onPostExecute onwards; list index equals the adapter position the click listener receives.
     */
    var videoListArraylist: ArrayList<VideoListData> = ArrayList()
    /**
     * Holds the last tapped item; trimScreen dereferences it with !!, so it must be set before
     * trimScreen runs, which onItemClick does.
     */
    var vid_List_data: VideoListData? = null
    var videolistadapter: VideoListAdapter? = null
    lateinit var txt_empty_text:TextView
    /**
     * Built in initObjects before the task starts, because onPreExecute and onPostExecute both use
     * it with !!.
     */
    var hud: KProgressHUD?=null
    lateinit var nativeAdLayout: NativeAdLayout
    lateinit var rel_fb_ad_layout: RelativeLayout
    /**
     * Nullable so loadFBNativeBanner can destroy the previous ad on each resume and onDestroy can
     * skip cleanup when no ad was ever created.
     */
    var nativeBannerAd: NativeBannerAd? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before setContentView, so the no-title and fullscreen
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_list)
        // initViews must run before initListeners, which uses the lateinit views; initObjects
        // starts the task whose callbacks also touch those views.
        videoListactivity=this
        initViews()
        initObjects()
        initListeners()

    }

    private fun initViews() {
        iv_back=findViewById(R.id.iv_back)
        rv_video_list=findViewById(R.id.rv_video_list)
        txt_empty_text=findViewById(R.id.txt_empty_text)

    }

    private fun initListeners() {
        iv_back.setOnClickListener {
            onBackPressed()
        }
        rv_video_list.addOnItemTouchListener(RecyclerItemClickListener(this@VideoListActivity,rv_video_list,
            object : RecyclerItemClickListener.OnItemClickListener{
                override fun onItemClick(view: View, position: Int) {
                    // With an empty list the tap is ignored instead of indexing into nothing.
                    if(videoListArraylist.size>0){
                        vid_List_data= videoListArraylist[position]
                        trimScreen()
                    }
                }

                override fun onItemLongClick(view: View?, position: Int) {

                }

            }
        ))

    }

    private fun initObjects() {
        // A fresh list on every onCreate, so the query results are never appended to old entries.
        videoListArraylist = java.util.ArrayList()
        if (intent != null) {
            SelectedAlbum = intent.getStringExtra(Constant.EXTRA_ALBUM_NAME)
        }

        // Cancellable lets the user dismiss the spinner with back; the background query keeps
        // running either way.
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("Please wait").setCancellable(true).setAnimationSpeed(2).setDimAmount(0.5f)
        GetVideoTask().execute()

    }

    private inner class GetVideoTask: AsyncTask<Void, Void, Boolean>() {

        override fun onPreExecute() {
            hud!!.show()
            super.onPreExecute()
        }

        /**
         * Returns true once the list is filled, whether or not any row was found; the empty case
         * is decided in populateRecyclerView.
         */
        override fun doInBackground(vararg params: Void): Boolean? {
            getVideosList()
            return true
        }
        @SuppressLint("ShowToast")
        override fun onPostExecute(isSuccess: Boolean) {
            hud!!.dismiss()
            Log.e("array_size:", videoListArraylist.size.toString())
            when (isSuccess) {
                true -> {
                    txt_empty_text.visibility = View.GONE
                    rv_video_list.visibility = View.VISIBLE
                    populateRecyclerView()
                }
                false -> {
                    txt_empty_text.visibility = View.VISIBLE
                    rv_video_list.visibility = View.GONE
                }
            }
        }
    }

    private fun populateRecyclerView() {
        // The list is checked again here: zero rows shows the empty text and hides the grid
        // instead of attaching an adapter.
        if (videoListArraylist.size == 0) {
            txt_empty_text.visibility = View.VISIBLE
            rv_video_list.setVisibility(View.GONE)
        } else {
            txt_empty_text.visibility = View.GONE
            rv_video_list.visibility = View.VISIBLE
            videolistadapter = VideoListAdapter(this@VideoListActivity, videoListArraylist)
            // Three columns: for example 7 videos fill rows of 3, 3 and 1.
            val mLayoutManager = GridLayoutManager(this@VideoListActivity, 3)
            rv_video_list.setLayoutManager(mLayoutManager)
            rv_video_list.setItemAnimator(DefaultItemAnimator())
            rv_video_list.setAdapter(videolistadapter)
            videolistadapter!!.notifyDataSetChanged()
        }
    }

    private fun getVideosList() {
        // Only the display name and file path are read, matching the two fields set on
        // VideoListData.
        val columns = arrayOf(MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA)
        val cursor: Cursor? = applicationContext.contentResolver
            .query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, "LOWER(" + MediaStore.Video.Media.DATE_MODIFIED + ") ASC"
            )
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Each row is wrapped on its own, so a row that throws is logged and skipped
                    // while the loop goes on to the next.
                    try {
                        val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA))
                        val name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME))
                        val data = VideoListData()
                        data.videoName=name
                        data.videoPath=path
                        videoListArraylist.add(data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } while (cursor.moveToNext())
            }
            // A null cursor adds nothing, which leads to the empty text being shown.
            cursor.close()
        }
    }
    override fun onResume() {
        super.onResume()
        // The ad decision is rerun on every resume, so it always reflects the current flag values.
        Admobconsent()
    }

    /**
     * Ads are hidden if removed or offline. Non-EEA users go straight to AdsProcess; EEA users do
     * only once consent is recorded, otherwise the consent process starts instead.
     */
    fun Admobconsent() {
        if (!FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY, false)) {
            if (RPClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean(RPHelper.EEA_USER_KEY, false)) {

                    //       GDPR
                    if (FastSave.getInstance().getBoolean(RPHelper.ADS_CONSENT_SET_KEY, false)) {
                        AdsProcess()
                    } else {
                        // No ad is loaded on this path; the banner can only appear on a later
                        // resume once the consent flag is set.
                        RPClass.doConsentProcess(this, this)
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

    private fun AdsProcess() {
        // The banner loads only when this flag is true; any other case hides the ad area.
        if (FastSave.getInstance().getBoolean(RPHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            loadFBNativeBanner()
        } else {
            hideViews()
        }
    }

    private fun hideViews() {
        // Looked up here as well as in loadFBNativeBanner because either may run first, and the
        // lateinit field must be assigned before use.
        rel_fb_ad_layout = findViewById(R.id.ad_layout)
        rel_fb_ad_layout.setVisibility(View.GONE)
    }

    private fun loadFBNativeBanner() {
        rel_fb_ad_layout = findViewById(R.id.ad_layout)
        rel_fb_ad_layout.setVisibility(View.VISIBLE)
        // Each resume creates a new ad, so the previous one is destroyed before the reference is
        // replaced.
        nativeBannerAd?.destroy()
        nativeBannerAd =
            NativeBannerAd(this, RPHelper.fb_native_banner_id)
        nativeBannerAd!!.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {}
            override fun onError(ad: Ad, adError: AdError) {
                Log.e("FB Native Banner:", "Native Banner Ad Error!")
            }

            override fun onAdLoaded(ad: Ad) {
                // Ignores a load callback from an ad that is no longer the current one, such as
                // one replaced by a later resume.
                if (nativeBannerAd == null || nativeBannerAd !== ad) {
                    return
                }
                nativeBannerInflateAd(nativeBannerAd!!)
            }

            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        })
        nativeBannerAd!!.loadAd()
    }
    private fun nativeBannerInflateAd(nativeBannerAd: NativeBannerAd) {
        // Clears any earlier view registration before the ad is bound to a freshly inflated view.
        nativeBannerAd.unregisterView()

        nativeAdLayout = findViewById(R.id.native_banner_ad_container)
        nativeAdLayout.setVisibility(View.VISIBLE)

        val inflater = LayoutInflater.from(this)
        // Add the Native Ad View to your ad container
        adView = inflater.inflate(
            R.layout.fb_native_banner_ad_unit,
            nativeAdLayout,
            false
        ) as LinearLayout
        // The inflated view takes the place of any earlier banner view.
        nativeAdLayout.removeAllViews()
        // Inflated with attachToRoot false and then added by hand after removeAllViews, so the
        // container only ever holds one banner.
        nativeAdLayout.addView(adView)

        // Create native UI using the ad metadata.
        val adChoicesContainer =
            adView.findViewById<View>(R.id.ad_choices_container) as RelativeLayout
        val adOptionsView =
            AdOptionsView(this, nativeBannerAd, nativeAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)
        val nativeAdTitle = adView.findViewById<View>(R.id.native_ad_title) as TextView
        val nativeAdSocialContext =
            adView.findViewById<View>(R.id.native_ad_social_context) as TextView
        val sponsoredLabel = adView.findViewById<View>(R.id.native_ad_sponsored_label) as TextView
        val nativeAdIconView = adView.findViewById<View>(R.id.native_icon_view) as AdIconView
        val nativeAdCallToAction =
            adView.findViewById<View>(R.id.native_ad_call_to_action) as Button
        nativeAdCallToAction.text = nativeBannerAd.adCallToAction
        nativeAdCallToAction.visibility =
            if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdTitle.text = nativeBannerAd.advertiserName
        nativeAdSocialContext.text = nativeBannerAd.adSocialContext
        sponsoredLabel.text = nativeBannerAd.sponsoredTranslation

        // Register the CTA button to listen for clicks.
        val clickableViews = ArrayList<View>()
        clickableViews.add(nativeAdCallToAction)
        // Only the call-to-action button is passed as clickable; the icon view is registered as
        // the ad's icon.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews)
    }

    override fun onDestroy() {

        // Unregister before destroy so the ad lets go of the inflated views.
        if (nativeBannerAd != null) {
            nativeBannerAd!!.unregisterView()
            nativeBannerAd!!.destroy()
        }
        if (videoListactivity === this) videoListactivity = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The back key and iv_back both end up in finish().
        backScreen()
    }

    private fun backScreen() {
        finish()
    }

    private fun trimScreen() {
        val intent = Intent(this, VideoTrimActivity::class.java)
        // The path of the item stored by onItemClick is passed under Constant.EXTRA_VIDEO_PATH.
        intent.putExtra(Constant.EXTRA_VIDEO_PATH, vid_List_data!!.videoPath)
        startActivity(intent)
    }


}
