/*
 * Settings and info screen: it shows the app version and has rows for licenses, ad consent,
 * rating, the privacy policy and an in-app purchase that removes ads. Between those rows it shows
 * a native ad, and it shows an interstitial ad on back press. onCreate binds the billing manager
 * and wires the rows. Each onResume runs Admobconsent, which reads stored FastSave flags to decide
 * whether to load ads, start the consent flow or hide the ad rows. A purchase result comes back
 * through onActivityResult, verifyPurchase and onPurchaseFinished, which saves REMOVE_ADS_KEY so
 * later ad checks skip ads. Back press shows the loaded interstitial, and closing it finishes the
 * activity.
 */
package dev.andro.video.photo

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.appizona.yehiahd.fastsave.FastSave
import com.github.stephenvinouze.core.managers.KinAppManager
import com.github.stephenvinouze.core.models.KinAppProductType
import com.github.stephenvinouze.core.models.KinAppPurchase
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import de.psdev.licensesdialog.LicensesDialog

/**
 * Implements KinAppListener so billingManager can report back through onBillingReady and
 * onPurchaseFinished; the manager is bound in onCreate and unbound in onDestroy.
 */
class InfoActivity : AppCompatActivity(),
    KinAppManager.KinAppListener {
    /**
     * Assigned only by findViewById(R.id.ad_layout) right before it is hidden, in
     * onPurchaseFinished, Admobconsent and AdsProcess; reading it before one of those paths has
     * run throws UninitializedPropertyAccessException.
     */
    lateinit var rel_native_ad: RelativeLayout
    lateinit var lbl_header: TextView
    lateinit var lbl_version_name: TextView
    lateinit var lbl_ad_free: TextView
    lateinit var lbl_user_consent: TextView
    lateinit var lbl_share_app: TextView
    lateinit var lbl_rate_us: TextView
    lateinit var lbl_privacy: TextView
    lateinit var lbl_license: TextView
    lateinit var txt_version_name: TextView
    /**
     * Loaded once in onCreate and applied to the header and every row label; the two dialogs each
     * load their own local typeface instead of reading this field.
     */
    var font_type: Typeface? = null

    var setting_activity: Activity? = null
    /**
     * Read from EEA_USER_KEY in onCreate with default false, and used only to decide whether the
     * consent row and its divider start out visible.
     */
    var is_eea_user: Boolean = false

    lateinit var rel_ad_free: RelativeLayout
    lateinit var rel_user_consent: RelativeLayout
    lateinit var rel_rate_us: RelativeLayout
    lateinit var rel_privacy: RelativeLayout
    /**
     * Property initializer, so it is built when the activity object is constructed, before
     * onCreate; bind in onCreate must happen before the purchase dialog can call purchase on it.
     */
    private val billingManager = KinAppManager(
        this,
        RPHelper.in_App_Public_Key
    )
    lateinit var rel_license: RelativeLayout

    /**
     * The native ad currently on screen, kept so onPause and onDestroy can destroy it; null before
     * the first load and after onPause has released it.
     */
    var unified_native_ad: UnifiedNativeAd? = null
    /**
     * Replaced by a new instance on each loadAd call, that is, on each resume where ads are
     * allowed; onBackPressed shows it only once isLoaded reports true.
     */
    var ad_mob_interstitial: InterstitialAd? = null

    /**
     * Dividers under the ad-free and consent rows; they are hidden together with their rows so no
     * stray separator line stays on screen.
     */
    lateinit var view_below_ad_free: View
    lateinit var view_below_user_consent: View
    /**
     * Both requests are rebuilt on each load and carry the non-personalised extra only when
     * SHOW_NON_PERSONALIZE_ADS_KEY is true.
     */
    var interstitial_adRequest: AdRequest? = null
    var native_ad_request: AdRequest? = null

    /**
     * Ads are not loaded here; onResume, which always follows onCreate, starts the ad decision, so
     * this method only sets up billing, views and click handlers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below, or the lateinit views would be
        // assigned null and fail on first use.
        setContentView(R.layout.activity_info)
        billingManager.bind(this)
        setting_activity = this
        font_type = Typeface.createFromAsset(assets, RPHelper.roboto_font_path)

        lbl_header = findViewById(R.id.info_lbl_header)
        lbl_header.setTypeface(font_type)
        lbl_version_name = findViewById(R.id.setting_lbl_version)
        lbl_ad_free = findViewById(R.id.setting_lbl_ad_free)
        lbl_user_consent = findViewById(R.id.setting_lbl_user_consent)
        lbl_share_app = findViewById(R.id.setting_lbl_share_app)
        lbl_rate_us = findViewById(R.id.setting_lbl_rate_us)
        lbl_privacy = findViewById(R.id.setting_lbl_privacy)
        lbl_license = findViewById(R.id.setting_lbl_license)
        txt_version_name = findViewById(R.id.setting_txt_version)
        view_below_ad_free = findViewById(R.id.setting_view_1)
        view_below_user_consent = findViewById(R.id.setting_view_3)

        rel_ad_free = findViewById(R.id.setting_rel_ad_free)
        rel_user_consent = findViewById(R.id.setting_rel_user_consent)
        rel_rate_us = findViewById(R.id.setting_rel_rate_us)
        rel_privacy = findViewById(R.id.setting_rel_privacy)
        rel_license = findViewById(R.id.setting_rel_license)

        lbl_version_name.setTypeface(font_type)
        lbl_ad_free.setTypeface(font_type)
        lbl_user_consent.setTypeface(font_type)
        lbl_share_app.setTypeface(font_type)
        lbl_rate_us.setTypeface(font_type)
        lbl_privacy.setTypeface(font_type)
        lbl_license.setTypeface(font_type)
        txt_version_name.setTypeface(font_type)
        // Shows the versionName declared for this app's own package, read at runtime rather than
        // from a constant.
        val version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName
        txt_version_name.setText(version)

        // A flag that was never written reads as false, so the consent row is hidden unless an
        // earlier step stored the user as EEA.
        is_eea_user = FastSave.getInstance().getBoolean(RPHelper.EEA_USER_KEY, false)
        if (!is_eea_user) {
            rel_user_consent.setVisibility(View.GONE)
            view_below_user_consent.setVisibility(View.GONE)
        } else {
            rel_user_consent.setVisibility(View.VISIBLE)
            view_below_user_consent.setVisibility(View.VISIBLE)
        }
        rel_license.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                LicenseAgreement()
            }
        })
        // The activity is passed both as the context and as the second argument of the consent
        // process.
        rel_user_consent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                RPClass.doConsentProcessSetting(this@InfoActivity, this@InfoActivity)
            }
        })
        // The store URL is built from this app's packageName; a package named a.b.c gives a URL
        // ending in id=a.b.c. Only the dialog creation is inside the try, because the link itself
        // opens later from the dialog button.
        rel_rate_us.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    val url =
                        "https://play.google.com/store/apps/details?id=" + packageName
                    ConformRateDialog(
                        this@InfoActivity,
                        url,
                        "Rate App",
                        "Are you sure you want to rate my app?\nThanks for your support!"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // The ad-free row opens a confirmation dialog first, and only its Buy button starts the
        // billing flow.
        rel_ad_free.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ConformPurchaseDialog()
            }
        })

        rel_privacy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PrivacyPolicyScreen()
            }
        })
    }

    /**
     * Starts PrivacyPolicyActivity on top; this screen stays on the back stack and gets onPause
     * and then onResume again on return, which reloads ads.
     */
    private fun PrivacyPolicyScreen() {
        startActivity(Intent(this, PrivacyPolicyActivity::class.java))
    }

    /**
     * The notices list shown in the dialog comes from the raw resource R.raw.notices.
     */
    private fun LicenseAgreement() {
        LicensesDialog.Builder(this)
            .setNotices(R.raw.notices)
            .build()
            .show()
    }

    /**
     * Reuses the rate dialog layout and replaces its texts. Buy starts the purchase and dismisses
     * the dialog, and Cancel only dismisses it. The result arrives later through onActivityResult
     * and onPurchaseFinished, not here.
     */
    private fun ConformPurchaseDialog() {
        val conformDialog = Dialog(this, R.style.TransparentBackground)
        conformDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        conformDialog.setContentView(R.layout.dialog_rate)
        val btn_yes = conformDialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        val btn_no = conformDialog.findViewById<Button>(R.id.dialog_conform_btn_no)
        val txt_header = conformDialog.findViewById<TextView>(R.id.dialog_conform_txt_header)
        val txt_message = conformDialog.findViewById<TextView>(R.id.dialog_conform_txt_message)
        val font_type = Typeface.createFromAsset(getAssets(), RPHelper.roboto_font_path)
        btn_yes.setTypeface(font_type)
        btn_no.setTypeface(font_type)
        txt_header.setTypeface(font_type)
        txt_message.setTypeface(font_type)
        txt_header.setText("Conform Your In-App Purchase")
        txt_message.setText("With purchasing this item all ads from application will be removed.")
        btn_yes.setText("Buy")
        btn_no.setText("Cancel")
        btn_yes.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                try {
                    // A thrown exception is only printed, and the dialog is still dismissed right
                    // after, so a failed start leaves the screen as it was.
                    billingManager.purchase(
                        this@InfoActivity,
                        RPHelper.remove_ads_sku,
                        KinAppProductType.INAPP
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                conformDialog.dismiss()
            }
        })
        btn_no.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                conformDialog.dismiss()
            }
        })
        conformDialog.show()
    }

    /**
     * Generic confirmation dialog that takes its context, header and message from the caller; only
     * appUrl is opened, and only when "Rate now" is pressed.
     */
    fun ConformRateDialog(
        mContext: Context,
        appUrl: String,
        header: String,
        message: String
    ) {
        val conformDialog = Dialog(mContext, R.style.TransparentBackground)
        conformDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        conformDialog.setContentView(R.layout.dialog_rate)
        val btn_yes = conformDialog.findViewById<Button>(R.id.dialog_conform_btn_yes)
        val btn_no = conformDialog.findViewById<Button>(R.id.dialog_conform_btn_no)
        val txt_header = conformDialog.findViewById<TextView>(R.id.dialog_conform_txt_header)
        val txt_message = conformDialog.findViewById<TextView>(R.id.dialog_conform_txt_message)
        val font_type = Typeface.createFromAsset(mContext.assets, RPHelper.roboto_font_path)
        btn_yes.setTypeface(font_type)
        btn_no.setTypeface(font_type)
        txt_header.setTypeface(font_type)
        txt_message.setTypeface(font_type)
        txt_header.setText(header)
        txt_message.setText(message)
        btn_yes.setText("Rate now")
        btn_no.setText("Cancel")
        btn_yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Opens the store page of the app
                mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)))
                // Dismissal comes after startActivity, so the dialog is closed by the time the
                // user returns from the store page.
                conformDialog.dismiss()
            }
        })
        btn_no.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                conformDialog.dismiss()
            }
        })
        conformDialog.show()
    }

    /**
     * Nothing runs when billing becomes ready; earlier purchases are not queried here, so
     * ownership is learned only from a purchase attempt that returns ALREADY_OWNED.
     */
    override fun onBillingReady() {
    }

    /**
     * Only results that verifyPurchase does not claim fall through to super, so billing results
     * are not handled twice.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Pass on the activity result to the helper for handling
        if (!billingManager.verifyPurchase(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * SUCCESS and ALREADY_OWNED take the same steps. Each saves REMOVE_ADS_KEY as true, which
     * makes Admobconsent and onBackPressed skip ads on every later check, and each hides the ad,
     * consent and ad-free rows with their dividers at once. All other results only log.
     */
    override fun onPurchaseFinished(
        purchaseResult: KinAppPurchaseResult,
        purchase: KinAppPurchase?
    ) {
        when (purchaseResult) {
            KinAppPurchaseResult.SUCCESS -> {
                Log.e("purchase", "success")
                RPClass.showSuccessToast(this, "Ads removed successfully!")
                FastSave.getInstance().saveBoolean(RPHelper.REMOVE_ADS_KEY, true)
                // The lookup assigns the lateinit field, so this path does not depend on an ad
                // path having run first.
                rel_native_ad = findViewById(R.id.ad_layout)
                rel_native_ad.setVisibility(View.GONE)
                rel_user_consent.setVisibility(View.GONE)
                view_below_user_consent.setVisibility(View.GONE)
                rel_ad_free.setVisibility(View.GONE)
                view_below_ad_free.setVisibility(View.GONE)
            }
            KinAppPurchaseResult.ALREADY_OWNED -> {
                Log.e("purchase", "owned")
                RPClass.showInfoToast(this, "Item already purchased!")
                FastSave.getInstance().saveBoolean(RPHelper.REMOVE_ADS_KEY, true)
                rel_native_ad = findViewById(R.id.ad_layout)
                rel_native_ad.setVisibility(View.GONE)
                rel_user_consent.setVisibility(View.GONE)
                view_below_user_consent.setVisibility(View.GONE)
                rel_ad_free.setVisibility(View.GONE)
                view_below_ad_free.setVisibility(View.GONE)
            }
            // Invalid, signature and cancel results change no stored flag and no row, so the
            // ad-free row stays and the user can try again.
            KinAppPurchaseResult.INVALID_PURCHASE -> Log.e("purchase", "invalid")
            KinAppPurchaseResult.INVALID_SIGNATURE -> Log.e("purchase", "signature")
            KinAppPurchaseResult.CANCEL -> Log.e("purchase", "Cancel")
            else -> {}
        }
    }

    /**
     * Runs on every return to the foreground, so the native ad that onPause destroyed is loaded
     * again. onResume is already on the main thread, so runOnUiThread runs the block immediately.
     */
    override fun onResume() {
        super.onResume()
        runOnUiThread(object : Runnable {
            override fun run() {
                Admobconsent()
            }
        })
    }

    /**
     * Decision order: ads already removed means hide; offline means hide; online non-EEA, or EEA
     * with consent stored, goes to AdsProcess; EEA without stored consent starts the consent
     * process. For example, an online non-EEA user who has not bought ad removal reaches
     * AdsProcess.
     */
    fun Admobconsent() {
        val isRemoveAdDone =
            FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY, false)
        if (!isRemoveAdDone) {
            if (RPClass.isOnline(this)) {
                val isEeaUser = FastSave.getInstance().getBoolean(RPHelper.EEA_USER_KEY, false)
                if (isEeaUser) {
                    val consentSet = FastSave.getInstance().getBoolean(RPHelper.ADS_CONSENT_SET_KEY, false)
                    if (consentSet) {
                        AdsProcess()
                    } else {
                        RPClass.doConsentProcess(this, this)
                    }
                } else {
                    AdsProcess()
                }
            } else {
                // The offline branch also hides the ad-free row, so no purchase can be started
                // from this screen while offline.
                rel_native_ad = findViewById(R.id.ad_layout)
                rel_native_ad.setVisibility(View.GONE)
                rel_user_consent.setVisibility(View.GONE)
                view_below_user_consent.setVisibility(View.GONE)
                rel_ad_free.setVisibility(View.GONE)
                view_below_ad_free.setVisibility(View.GONE)
            }
        } else {
            rel_native_ad = findViewById(R.id.ad_layout)
            rel_native_ad.setVisibility(View.GONE)
            rel_user_consent.setVisibility(View.GONE)
            view_below_user_consent.setVisibility(View.GONE)
            rel_ad_free.setVisibility(View.GONE)
            view_below_ad_free.setVisibility(View.GONE)
        }
    }

    /**
     * GOOGLE_PLAY_STORE_USER_KEY gates all ad loading; while the flag is unset it reads false and
     * the screen hides its ad rows, the same as for a user who paid.
     */
    private fun AdsProcess() {
        val appCanAccess =
            FastSave.getInstance().getBoolean(RPHelper.GOOGLE_PLAY_STORE_USER_KEY, false)
        if (appCanAccess) {
            loadUnifiedNativeAd()
            loadAd()
        } else {
            rel_native_ad = findViewById(R.id.ad_layout)
            rel_native_ad.setVisibility(View.GONE)
            rel_user_consent.setVisibility(View.GONE)
            view_below_user_consent.setVisibility(View.GONE)
            rel_ad_free.setVisibility(View.GONE)
            view_below_ad_free.setVisibility(View.GONE)
        }
    }

    /**
     * The interstitial is requested now but shown only on back press; when it closes, the listener
     * finishes the activity through BackScreen.
     */
    fun loadAd() {
        try {
            val extras = Bundle()
            // The extras bundle is built on every call but attached only in the non-personalised
            // branch; "npa" set to "1" is the AdMob extra that asks for non-personalised ads.
            extras.putString("npa", "1")
            val isNonPersonalised =
                FastSave.getInstance().getBoolean(RPHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)
            if (isNonPersonalised) {
                interstitial_adRequest =
                    AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        .build()
            } else {
                interstitial_adRequest =
                    AdRequest.Builder().build()
            }
            ad_mob_interstitial = InterstitialAd(this)
            ad_mob_interstitial?.setAdUnitId(RPHelper.ad_mob_interstitial_id)
            ad_mob_interstitial?.loadAd(interstitial_adRequest)
            // The listener is attached after loadAd is called, and only onAdClosed acts: it
            // finishes the screen, so back press followed by closing the ad behaves like a normal
            // back.
            ad_mob_interstitial?.setAdListener(object : AdListener() {
                public override fun onAdLoaded() {}
                public override fun onAdFailedToLoad(errorCode: Int) {}
                public override fun onAdClosed() {
                    super.onAdClosed()
                    BackScreen()
                }

                public override fun onAdOpened() {
                    super.onAdOpened()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When an ad loads, the callback inflates native_ad_unified, fills it through
     * PopulateUnifiedNativeAdView and puts it into native_ad_layout. Video assets start muted, and
     * the request uses the same non-personalised rule as loadAd.
     */
    fun loadUnifiedNativeAd() {
        val builder =
            AdLoader.Builder(this, RPHelper.ad_mob_native_ad_id)
        builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
            public override fun onUnifiedNativeAdLoaded(nativeAd: UnifiedNativeAd) {
                val frameLayout =
                    findViewById<FrameLayout>(R.id.native_ad_layout)
                val adView = layoutInflater
                    .inflate(R.layout.native_ad_unified, null) as UnifiedNativeAdView
                PopulateUnifiedNativeAdView(
                    nativeAd,
                    adView
                )
                // The frame is cleared before the new view is added, so only one ad view is ever
                // inside native_ad_layout after a load.
                frameLayout.removeAllViews()
                frameLayout.addView(adView)
            }
        })
        val videoOptions =
            VideoOptions.Builder().setStartMuted(true).build()
        val adOptions =
            NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        builder.withNativeAdOptions(adOptions)
        val extras = Bundle()
        extras.putString("npa", "1")
        val adLoader =
            builder.withAdListener(object : AdListener() {}).build()
        val isNonPersonalised =
            FastSave.getInstance().getBoolean(RPHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)
        if (isNonPersonalised) {
            native_ad_request =
                AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
        } else {
            native_ad_request = AdRequest.Builder().build()
        }
        adLoader.loadAd(native_ad_request)
    }

    /**
     * Populates a [UnifiedNativeAdView] object with data from a given
     * [UnifiedNativeAd].
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private fun PopulateUnifiedNativeAdView(
        nativeAd: UnifiedNativeAd,
        adView: UnifiedNativeAdView
    ) {
        // Stored so onPause and onDestroy can destroy this ad later; a new load overwrites the
        // field.
        unified_native_ad = nativeAd
        // The lifecycle callbacks object is empty, so video start and end events cause no action.
        nativeAd.getVideoController()
            .setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {})

        // Set other ad assets.
        val ad_icon =
            adView.findViewById<ImageView>(R.id.ad_app_icon)
        val ad_headline =
            adView.findViewById<TextView>(R.id.ad_headline)
        val ad_body = adView.findViewById<TextView>(R.id.ad_body)
        val ad_stars = adView.findViewById<RatingBar>(R.id.ad_stars)
        val ad_price = adView.findViewById<TextView>(R.id.ad_price)
        val ad_store = adView.findViewById<TextView>(R.id.ad_store)
        val ad_advertiser =
            adView.findViewById<TextView>(R.id.ad_advertiser)
        val ad_call_to_action =
            adView.findViewById<Button>(R.id.ad_call_to_action)

        // Registering each asset view with the ad view lets the SDK attribute clicks and
        // impressions to those views once setNativeAd is called.
        adView.setIconView(ad_icon)
        adView.setHeadlineView(ad_headline)
        adView.setBodyView(ad_body)
        adView.setStarRatingView(ad_stars)
        adView.setPriceView(ad_price)
        adView.setStoreView(ad_store)
        adView.setAdvertiserView(ad_advertiser)
        adView.setCallToActionView(ad_call_to_action)

        // The MediaView will display a video asset if one is present in the ad, and the
        // first image asset otherwise.
        val mediaView =
            adView.findViewById<MediaView>(R.id.ad_media)
        adView.setMediaView(mediaView)
        // The separate image view is hidden because the MediaView already shows the video or the
        // first image.
        adView.findViewById<ImageView>(R.id.ad_image).setVisibility(View.GONE)

        ad_headline.setText(nativeAd.getHeadline())
        ad_body.setText(nativeAd.getBody())
        ad_call_to_action.setText(nativeAd.getCallToAction())
        // An ad without an icon hides the icon view instead of leaving an empty image.
        if (nativeAd.getIcon() == null) {
            ad_icon.setVisibility(View.GONE)
        } else {
            ad_icon.setImageDrawable(nativeAd.getIcon().getDrawable())
            ad_icon.setVisibility(View.VISIBLE)
        }
        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getPrice() == null) {
            ad_price.setVisibility(View.INVISIBLE)
        } else {
            ad_price.setVisibility(View.VISIBLE)
            ad_price.setText(nativeAd.getPrice())
        }
        if (nativeAd.getStore() == null) {
            ad_store.setVisibility(View.INVISIBLE)
        } else {
            ad_store.setVisibility(View.VISIBLE)
            ad_store.setText(nativeAd.getStore())
        }
        if (nativeAd.getStarRating() == null) {
            ad_stars.setVisibility(View.INVISIBLE)
        } else {
            ad_stars.setRating(nativeAd.getStarRating().toFloat())
            ad_stars.setVisibility(View.VISIBLE)
        }
        if (nativeAd.getAdvertiser() == null) {
            ad_advertiser.setVisibility(View.INVISIBLE)
        } else {
            ad_advertiser.setText(nativeAd.getAdvertiser())
            ad_advertiser.setVisibility(View.VISIBLE)
        }
        // These lines run after the null checks above and override them: body, store and price
        // always end up GONE, while stars and advertiser always end up VISIBLE, even when the ad
        // has no rating or advertiser.
        ad_body.setVisibility(View.GONE)
        ad_stars.setVisibility(View.VISIBLE)
        ad_advertiser.setVisibility(View.VISIBLE)
        ad_store.setVisibility(View.GONE)
        ad_price.setVisibility(View.GONE)
        // setNativeAd is called last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd)
    }

    /**
     * The native ad is destroyed on every pause, its view is taken down and the reference is
     * dropped. onResume loads a new one when ads are still allowed.
     */
    override fun onPause() {
        super.onPause()
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...")
            unified_native_ad!!.destroy()
            // The frame is emptied so the destroyed ad's view is not left on screen while the
            // activity is paused.
            findViewById<FrameLayout>(R.id.native_ad_layout).removeAllViews()
            unified_native_ad = null
        }
    }

    /**
     * Billing is unbound before super. onPause runs before onDestroy and nulls the field, so this
     * destroy usually finds nothing left to release.
     */
    override fun onDestroy() {
        billingManager.unbind()
        super.onDestroy()
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...")
            unified_native_ad!!.destroy()
        }
    }

    /**
     * The interstitial, if loaded, is shown first, and closing it calls BackScreen, which finishes
     * the activity.
     */
    public override fun onBackPressed() {
        // Users who bought ad removal skip the interstitial and leave at once.
        val isRemoveAds =
            FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY, false)
        if (!isRemoveAds) {
            ShowInterstitialAd()
        } else {
            BackScreen()
        }
    }

    /**
     * Every branch ends in finish, either now or, when the ad is shown, once the ad closes. A null
     * interstitial (never requested, for example when offline) or one not yet loaded leaves at
     * once.
     */
    private fun ShowInterstitialAd() {
        if (ad_mob_interstitial != null) {
            if (ad_mob_interstitial!!.isLoaded()) {
                ad_mob_interstitial!!.show()
            } else {
                BackScreen()
            }
        } else {
            BackScreen()
        }
    }

    /**
     * Only finish is called; super.onBackPressed is never reached, so this replaces the default
     * back handling.
     */
    private fun BackScreen() {
        finish()
    }
}
