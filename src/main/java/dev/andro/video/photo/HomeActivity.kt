/*
 * Runs the app's home screen. Three tiles ask for storage permissions and then open the video list
 * or saved-work screens, an info icon opens an info screen, and an ad-free icon offers a one-time
 * in-app purchase. One boolean stored through FastSave under RPHelper.REMOVE_ADS_KEY decides most
 * behaviour: while it is false, onCreate fetches a Firebase token and schedules two daily alarms,
 * onResume runs the consent checks before loading a native ad, and back press goes to an
 * ad-bearing exit screen. Purchase results arrive through onActivityResult and onPurchaseFinished,
 * which set the flag and hide the ad views.
 */
package dev.andro.video.photo

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.appizona.yehiahd.fastsave.FastSave
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.github.stephenvinouze.core.managers.KinAppManager
import com.github.stephenvinouze.core.models.KinAppProductType
import com.github.stephenvinouze.core.models.KinAppPurchase
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission

import dev.andro.video.photo.firebase.EveningReceiver
import dev.andro.video.photo.firebase.MorningReceiver
import dev.andro.video.photo.firebase.MyFireBaseMessagingService
import dev.andro.video.photo.utils.Constant

import java.util.Calendar

import rb.exit.nativelibrary.MyExitView

/**
 * Implements KinAppListener so the billing manager's callbacks, onBillingReady and
 * onPurchaseFinished, are delivered to this activity once it has been bound in onCreate.
 */
class HomeActivity : AppCompatActivity(),KinAppManager.KinAppListener {

    lateinit var rel_edit_video : RelativeLayout
    lateinit var rel_add_images : RelativeLayout
    lateinit var rel_my_work : RelativeLayout
    /**
     * Not assigned in initViews: updateViews, hideViews and loadFBNativeAd each look it up again
     * before changing its visibility, so it is only valid after one of them has run.
     */
    lateinit var rel_fb_ad_layout : RelativeLayout
    lateinit var imgInfo: ImageView
    lateinit var imgAdFree : ImageView
    /**
     * nativeAdLayout and adView are assigned only inside fbNativeInflateAd, so they must not be
     * read before an ad has loaded.
     */
    lateinit var nativeAdLayout: NativeAdLayout
    lateinit var adView: LinearLayout
    /**
     * Nullable so onDestroy can skip destroying the media view when no ad was ever inflated.
     */
    var nativeAdMedia: MediaView? = null

    /**
     * Holds the latest ad request; onAdLoaded compares the loaded ad against it so that only the
     * current request is rendered.
     */
    var nativeAd: NativeAd? = null

    /**
     * Built at field initialization with this activity as context; bind in onCreate must run
     * before purchase or verifyPurchase are used.
     */
    val billingManager = KinAppManager(this, RPHelper.in_App_Public_Key)

    /**
     * Set in onCreate and handed to RPClass.ExitDialog in onBackPressed; it keeps pointing at the
     * most recently created instance until another onCreate replaces it.
     */
    companion object {
        // Add global activity reference
        var homeActivity: Activity? = null
    }

    /**
     * Loaded in onCreate before initListeners, because the info and ad-free click handlers play
     * it.
     */
    lateinit var pushAnimation: android.view.animation.Animation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since Android rejects window feature requests made
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_home)

        // Registers this activity as the billing listener before any click can start a purchase.
        billingManager.bind(this)

        // Store the activity reference
        homeActivity = this

        MyExitView.init(this)

        // initViews must precede initListeners, because the listeners attach to the tiles that
        // initViews looks up.
        initViews()

        pushAnimation =
            AnimationUtils.loadAnimation(this, R.anim.buttonpush)

        initListeners()

        // Only for users who have not bought ad removal. The token arrives asynchronously, and the
        // listener is tied to this activity, so it is dropped if the activity stops first; on
        // success the token is stored and both alarms are scheduled.
        if (!FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY, false)) {
            FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, OnSuccessListener<InstanceIdResult> { instanceIdResult ->
                    val newToken = instanceIdResult.token
                    Log.e("newToken", newToken)
                    FastSave.getInstance().saveString(MyFireBaseMessagingService.FIRE_BASE_TOKEN,newToken)
                    // Each time this runs the alarms are set again; setRepeating with a matching
                    // PendingIntent replaces the earlier alarm, so alarms do not pile up.
                    MorningTask()
                    EveningTask()
                })
        }

    }

    private fun initViews() {
        rel_edit_video = findViewById(R.id.rel_edit_video)
        rel_add_images = findViewById(R.id.rel_add_images)
        rel_my_work = findViewById(R.id.rel_my_work)
    }

    /**
     * All three tiles ask for the same storage permissions. A grant navigates, and a denial leaves
     * the user on this screen with nothing shown.
     */
    private fun initListeners() {

        rel_edit_video.setOnClickListener {
            TedPermission.with(this@HomeActivity)
                .setPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .setPermissionListener(object : PermissionListener {
                    override fun onPermissionGranted() {
                        // Both this tile and the add-images tile open the same VideoListScreen;
                        // this flag, true here and false there, is the only difference between
                        // them.
                        Constant.selectEditVideo = true
                        VideoListScreen()
                    }

                    override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {}
                }).check()
        }

        rel_add_images.setOnClickListener {
            TedPermission.with(this@HomeActivity)
                .setPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .setPermissionListener(object : PermissionListener {
                    override fun onPermissionGranted() {
                        Constant.selectEditVideo = false
                        VideoListScreen()
                    }

                    override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {}
                }).check()
        }

        rel_my_work.setOnClickListener {
            TedPermission.with(this@HomeActivity)
                .setPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .setPermissionListener(object : PermissionListener {
                    override fun onPermissionGranted() {
                        MyWorkScreen()
                    }

                    override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {}
                }).check()
        }

        // Looked up here rather than in initViews; it has to be assigned before the click listener
        // below is attached.
        imgInfo = findViewById(R.id.img_info)

        imgInfo.setOnClickListener {
            imgInfo.startAnimation(pushAnimation)
            startActivity(Intent(this@HomeActivity, InfoActivity::class.java))
        }

        imgAdFree = findViewById(R.id.img_ad_free)
        // Builds a new confirmation dialog on every tap, reusing the dialog_rate layout and
        // overwriting its texts and typefaces.
        imgAdFree.setOnClickListener {
            imgAdFree.startAnimation(pushAnimation)
            val conformPurchaseDialog = Dialog(this@HomeActivity, R.style.TransparentBackground)
            conformPurchaseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            conformPurchaseDialog.setContentView(R.layout.dialog_rate)
            val btnYes = conformPurchaseDialog.findViewById(R.id.dialog_conform_btn_yes) as Button
            val btnNo = conformPurchaseDialog.findViewById(R.id.dialog_conform_btn_no) as Button
            val txtTitle =
                conformPurchaseDialog.findViewById(R.id.dialog_conform_txt_header) as TextView
            val txtDesc =
                conformPurchaseDialog.findViewById(R.id.dialog_conform_txt_message) as TextView
            // The font asset is loaded again on every tap and applied to all four dialog views.
            val typeface = Typeface.createFromAsset(assets, RPHelper.roboto_font_path)
            btnYes.setTypeface(typeface)
            btnNo.setTypeface(typeface)
            txtTitle.setTypeface(typeface)
            txtDesc.setTypeface(typeface)
            txtTitle.text = "Conform Your In-App Purchase"
            txtDesc.text = "With purchasing this item all ads from application will be removed."
            btnYes.text = "Buy"
            btnNo.text = "Cancel"
            btnYes.setOnClickListener {
                // Starts the purchase flow; the outcome comes back later through onActivityResult
                // and onPurchaseFinished. Any exception is only printed, and the dialog is
                // dismissed either way.
                try {
                    billingManager.purchase(
                        this@HomeActivity,
                        RPHelper.remove_ads_sku,
                        KinAppProductType.INAPP
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                conformPurchaseDialog.dismiss()
            }
            btnNo.setOnClickListener { conformPurchaseDialog.dismiss() }
            conformPurchaseDialog.show()
        }

    }

    /**
     * verifyPurchase returns true when the result belonged to the billing flow, so only results it
     * did not consume reach the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!billingManager.verifyPurchase(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Nothing waits on billing readiness; purchases are started directly from the dialog.
     */
    override fun onBillingReady() {

    }

    /**
     * SUCCESS and ALREADY_OWNED both save the remove-ads flag and hide the ad views at once.
     * Invalid, signature and cancel outcomes are only logged and leave the flag unchanged, so ads
     * keep showing.
     */
    override fun onPurchaseFinished(purchaseResult: KinAppPurchaseResult, purchase: KinAppPurchase?) {
        when (purchaseResult) {
            KinAppPurchaseResult.SUCCESS -> {
                Log.e("purchase", "success")
                RPClass.showSuccessToast(
                    this@HomeActivity,
                    "Ads removed successfully!"
                )
                FastSave.getInstance()
                    .saveBoolean(RPHelper.REMOVE_ADS_KEY, true)
                updateViews()
            }
            KinAppPurchaseResult.ALREADY_OWNED -> {
                Log.e("purchase", "owned")

                RPClass.showInfoToast(
                    this@HomeActivity,
                    "Item already purchased!"
                )
                FastSave.getInstance()
                    .saveBoolean(RPHelper.REMOVE_ADS_KEY, true)
                updateViews()
            }
            KinAppPurchaseResult.INVALID_PURCHASE -> {
                Log.e("purchase", "invalid")
            }
            KinAppPurchaseResult.INVALID_SIGNATURE -> {
                Log.e("purchase", "signature")
            }
            KinAppPurchaseResult.CANCEL -> {
                Log.e("purchase", "Cancel")
            }
            else -> {
            }
        }
    }

    /**
     * Hides the ad container and the ad-free icon right away. Afterwards the saved flag makes
     * Admobconsent take its hideViews branch on every resume.
     */
    private fun updateViews() {
        rel_fb_ad_layout = findViewById(R.id.ad_layout)
        rel_fb_ad_layout.visibility = View.GONE
        imgAdFree = findViewById(R.id.img_ad_free)
        imgAdFree.visibility = View.GONE
        findViewById<View>(R.id.txt_ad_free).visibility = View.GONE
    }

    fun MyWorkScreen() {
        val intent = Intent(this, MyWorkActivity::class.java)
        startActivity(intent)
    }

    /**
     * Runs on every return to this screen, so a new native ad request is made each time the ad
     * path is taken.
     */
    override fun onResume() {
        super.onResume()
        Admobconsent()
    }

    /**
     * Decision order: flag set leads to hiding; offline leads to hiding; an EEA user whose consent
     * is not yet recorded goes to RPClass.doConsentProcess, leaving the container untouched;
     * anyone else goes to AdsProcess. Example: online, EEA true and consent false gives the
     * consent process; online with EEA false gives AdsProcess.
     */
    fun Admobconsent() {
        if (!FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY, false)) {
            if (RPClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean(RPHelper.EEA_USER_KEY, false)) {
                    if (FastSave.getInstance()
                            .getBoolean(RPHelper.ADS_CONSENT_SET_KEY, false)
                    ) {
                        AdsProcess()
                    } else {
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

    /**
     * The native ad is requested only when GOOGLE_PLAY_STORE_USER_KEY is true; otherwise the
     * container is hidden.
     */
    private fun AdsProcess() {
        if (FastSave.getInstance().getBoolean(RPHelper.GOOGLE_PLAY_STORE_USER_KEY, false)) {
            loadFBNativeAd()
        } else {
            hideViews()
        }
    }

    private fun hideViews() {
        rel_fb_ad_layout = findViewById(R.id.ad_layout)
        rel_fb_ad_layout.visibility = View.GONE
    }

    /**
     * Shows the container before the ad arrives and replaces nativeAd, destroyed first, with a
     * fresh request. Callbacks for an older request are ignored by the identity check in
     * onAdLoaded.
     */
    private fun loadFBNativeAd() {
        rel_fb_ad_layout = findViewById(R.id.ad_layout)
        rel_fb_ad_layout.visibility = View.VISIBLE
        nativeAd?.destroy()
        nativeAd = NativeAd(this, RPHelper.fb_native_id)
        nativeAd!!.setAdListener(object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
                // Native ad finished downloading all assets
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Native ad failed to load
            }

            // If another loadFBNativeAd call has replaced nativeAd since this request started, the
            // comparison fails and this older ad is not rendered.
            override fun onAdLoaded(ad: Ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeAd == null || nativeAd != ad) {
                    return
                }
                fbNativeInflateAd(nativeAd!!)
            }

            override fun onAdClicked(ad: Ad) {
                // Native ad clicked
            }

            override fun onLoggingImpression(ad: Ad) {
                // Native ad impression
            }
        })

        // Request an ad
        nativeAd!!.loadAd(NativeAdBase.MediaCacheFlag.NONE)
    }

    /**
     * Renders a loaded ad into native_ad_container. unregisterView clears any earlier binding
     * before the ad is registered again at the end. The unit is inflated with attachToRoot false
     * and then added by hand, in place of any earlier unit.
     */
    fun fbNativeInflateAd(nativeAd: NativeAd) {
        nativeAd.unregisterView()
        nativeAdLayout = findViewById(R.id.native_ad_container)
        nativeAdLayout.visibility = View.VISIBLE
        val inflater = LayoutInflater.from(this)
        // Add the Ad view into the ad container.
        adView = inflater.inflate(R.layout.fb_native_ad_unit, nativeAdLayout, false) as LinearLayout

        nativeAdLayout.removeAllViews()
        nativeAdLayout.addView(adView)

        // Add the AdOptionsView
        val adChoicesContainer = findViewById<LinearLayout>(R.id.ad_choices_container)
        // The choices container is cleared first, so exactly one options view sits at index 0.
        val adOptionsView = AdOptionsView(this, nativeAd, nativeAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)


        // Create native UI using the ad metadata.
        val nativeAdIcon: AdIconView = adView.findViewById(R.id.native_ad_icon)
        val nativeAdTitle: TextView = adView.findViewById(R.id.native_ad_title)
        nativeAdMedia = adView.findViewById(R.id.native_ad_media)
        val nativeAdSocialContext: TextView = adView.findViewById(R.id.native_ad_social_context)
        val nativeAdBody: TextView = adView.findViewById(R.id.native_ad_body)
        val sponsoredLabel: TextView = adView.findViewById(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction: Button = adView.findViewById(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdTitle.text = nativeAd.advertiserName
        nativeAdBody.text = nativeAd.adBodyText
        nativeAdSocialContext.text = nativeAd.adSocialContext
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeAd.adCallToAction
        sponsoredLabel.text = nativeAd.sponsoredTranslation

        nativeAdMedia!!.visibility = View.VISIBLE
        nativeAdSocialContext.visibility = View.VISIBLE
        nativeAdTitle.visibility = View.VISIBLE
        nativeAdBody.visibility = View.VISIBLE
        sponsoredLabel.visibility = View.VISIBLE

        // The media listener only logs playback and fullscreen events; it changes no state.
        nativeAdMedia!!.setListener(object : MediaViewListener {
            override fun onVolumeChange(mediaView: MediaView, volume: Float) {
                Log.e(this.toString(), "MediaViewEvent: Volume $volume")
            }

            override fun onPause(mediaView: MediaView) {
                Log.e(this.toString(), "MediaViewEvent: Paused")
            }

            override fun onPlay(mediaView: MediaView) {
                Log.e(this.toString(), "MediaViewEvent: Play")
            }

            override fun onFullscreenBackground(mediaView: MediaView) {
                Log.e(this.toString(), "MediaViewEvent: FullscreenBackground")
            }

            override fun onFullscreenForeground(mediaView: MediaView) {
                Log.e(this.toString(), "MediaViewEvent: FullscreenForeground")
            }

            override fun onExitFullscreen(mediaView: MediaView) {
                Log.e(this.toString(), "MediaViewEvent: ExitFullscreen")
            }

            override fun onEnterFullscreen(mediaView: MediaView) {
                Log.e(this.toString(), "MediaViewEvent: EnterFullscreen")
            }

            override fun onComplete(mediaView: MediaView) {
                Log.e(this.toString(), "MediaViewEvent: Completed")
            }
        })

        // Create a list of clickable views
        val clickableViews: MutableList<View> = ArrayList<View>()
        clickableViews.add(nativeAdCallToAction)
        nativeAd.registerViewForInteraction(adView, nativeAdIcon, nativeAdMedia, clickableViews)
    }

    /**
     * Releases the media view and the ad before the superclass tears down the activity; either may
     * be null if no ad was requested or inflated.
     */
    override fun onDestroy() {
        if (nativeAdMedia != null) {
            nativeAdMedia!!.destroy()
        }
        if (nativeAd != null) {
            nativeAd!!.unregisterView()
            nativeAd!!.destroy()
        }
        super.onDestroy()
    }

    fun VideoListScreen() {
        val intent = Intent(this, VideoListActivity::class.java)
        startActivity(intent)
    }

    /**
     * Schedules a daily alarm for 09:00:00.000 local time. Example: at 10:30 today's 09:00 is
     * already past, so the first alarm is 09:00 tomorrow and then every day after; at 08:00 it
     * fires at 09:00 today.
     */
    fun MorningTask() {
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 9
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        if (Calendar.getInstance().after(calendar)) {
            //Today Scheduled time is already gone. so on tomorrow we have to do it
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        // EveningTask uses the same request code, but the two PendingIntents stay distinct because
        // their intents name different receiver classes. FLAG_UPDATE_CURRENT reuses an existing
        // matching PendingIntent.
        val pendingIntent = PendingIntent.getBroadcast(this,
            10000,
            Intent(this, MorningReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT)
        val am = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP uses wall-clock time and wakes the device; on API 19 and above repeating
        // alarms are inexact, so delivery may drift from the set time.
        am.setRepeating(AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            AlarmManager.INTERVAL_DAY,
            pendingIntent)
    }


    /**
     * Same scheme as MorningTask at 18:00. Example: at 20:00 the first alarm is tomorrow at 18:00;
     * at 17:59 it is today at 18:00.
     */
    fun EveningTask() {
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 18
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        if (Calendar.getInstance().after(calendar)) {
            //Today Scheduled time is already gone. so on tomorrow we have to do it
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        val pendingIntent = PendingIntent.getBroadcast(this,
            10000,
            Intent(this, EveningReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT)
        val am = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.setRepeating(AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            AlarmManager.INTERVAL_DAY,
            pendingIntent)
    }

    /**
     * The exit UI is chosen, and it finishes the activity itself. When the flag is false and the
     * device is online, MyExitView.OpenExitScreen receives the flag, the EEA, consent and
     * non-personalized-ads values, and the native ad id. In every other case RPClass.ExitDialog is
     * shown, using the stored homeActivity.
     */
    override fun onBackPressed() {
        val stop_ads = FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY, false)

        if (!stop_ads) {

            if (RPClass.isOnline(this@HomeActivity)) {
                MyExitView.OpenExitScreen(
                    stop_ads,
                    FastSave.getInstance().getBoolean(RPHelper.EEA_USER_KEY, false),
                    FastSave.getInstance().getBoolean(RPHelper.ADS_CONSENT_SET_KEY, false),
                    FastSave.getInstance().getBoolean(RPHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false),
                    RPHelper.ad_mob_native_ad_id
                )
            } else {
                RPClass.ExitDialog(this@HomeActivity, homeActivity!!)
            }
        } else {
            RPClass.ExitDialog(this@HomeActivity, homeActivity!!)
        }
    }
}
