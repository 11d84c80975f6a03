/*
 * Decides at launch whether the user sees ads, then moves on to HomeActivity. onCreate checks
 * three things: the stored remove-ads flag, network state and whether consent was already
 * recorded. From these it either skips ads after a 3-second delay or loads an interstitial,
 * running the consent update first (and the custom consent dialog for EEA users whose status is
 * unknown) when consent is not yet stored. The Ad_Show flag is shared by the 15-second fallback
 * timer, the ad listener and the home-screen launchers, so only the first of them to run while it
 * is true starts the home screen. Billing is bound in onCreate and unbound in onDestroy, and a
 * SUCCESS or ALREADY_OWNED purchase stores the remove-ads flag and continues without ads.
 */
package dev.andro.video.photo

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.provider.Settings
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.appizona.yehiahd.fastsave.FastSave
import com.github.stephenvinouze.core.managers.KinAppManager
import com.github.stephenvinouze.core.models.KinAppProductType
import com.github.stephenvinouze.core.models.KinAppPurchase
import com.github.stephenvinouze.core.models.KinAppPurchaseResult
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.himanshurawat.hasher.HashType
import com.himanshurawat.hasher.Hasher

/**
 * Implements the billing listener so the outcome of the remove-ads button in the consent dialog
 * arrives in onPurchaseFinished.
 */
class SplashActivity : AppCompatActivity(), KinAppManager.KinAppListener {

    internal var TAG = "SplashActivity :"
    /**
     * True from the moment LoadAd starts a request until the first home-screen launch; every
     * delayed callback and the ad listener check it, so once it is false they do nothing.
     */
    internal var Ad_Show = false

    /**
     * Holds the result of the last isOnline call; that method also returns the same value.
     */
    internal var is_online = false
    var interstitialAd: InterstitialAd? = null
    /**
     * Assigned in LoadAd before it is passed to loadAd; reading it before LoadAd has run throws.
     */
    lateinit var interstitial_adRequest: AdRequest
    // In-app billing for the remove ads purchase
    private val billingManager = KinAppManager(this, RPHelper.in_App_Public_Key)

    var roboto_font_type: Typeface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window flags are set before setContentView, so the splash layout is laid out fullscreen.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)

        // Bound before the consent dialog can exist, because the dialog's remove-ads button starts
        // a purchase through this manager.
        billingManager.bind(this)

        // Loaded here because ShowAdMobConsentDialog applies this typeface to every label and runs
        // later.
        roboto_font_type = Typeface.createFromAsset(assets, RPHelper.roboto_font_path)

        // Checks run in this order: the stored remove-ads flag, then connectivity, then whether
        // consent was already recorded. Example: remove-ads false, online and consent set true
        // leads straight to ContinueAdsProcess with no consent request. Being offline leads to the
        // home screen after 3 s.
        if (!FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY, false)) {
            if (isOnline(this)) {
                if (FastSave.getInstance().getBoolean(RPHelper.ADS_CONSENT_SET_KEY, false)) {
                    ContinueAdsProcess()
                } else {
                    DoConsentProcess()
                }
            } else {
                ContinueWithoutAdsProcess()
            }
        } else {
            ContinueWithoutAdsProcess()
        }
    }

    // Consent for European (EEA) Users implementation


    private fun DoConsentProcess() {
        val android_id =
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val device_id = Hasher.hash(android_id, HashType.MD5)

        val consentInformation = ConsentInformation.getInstance(this)

        // The request is asynchronous, so the splash stays on screen until one of the two
        // callbacks below picks the next path.
        consentInformation.requestConsentInfoUpdate(arrayOf(RPHelper.ad_mob_pub_id), object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                // User's consent status successfully updated.

                // Check the location of user
                val consentInformation = ConsentInformation.getInstance(this@SplashActivity)

                // Users inside the EEA and users whose location is unknown are treated the same
                // way and go through the status check below.
                val isEeaOrUnknown = consentInformation.isRequestLocationInEeaOrUnknown
                if (isEeaOrUnknown) {
                    Log.e(TAG, "User is from EEA!")
                    FastSave.getInstance().saveBoolean(RPHelper.EEA_USER_KEY, true)
                    // Check user approve status.
                    if (consentStatus == ConsentStatus.PERSONALIZED) {
                        Log.e("Consent Status :", "User approve PERSONALIZED Ads!")

                        // Records the status in the consent SDK and persists the flags.
                        // ADS_CONSENT_SET_KEY true makes the next launch skip DoConsentProcess in
                        // onCreate. SHOW_NON_PERSONALIZE_ADS_KEY false makes LoadAd build a plain
                        // request.
                        val instance = ConsentInformation.getInstance(this@SplashActivity)
                        instance.consentStatus = ConsentStatus.PERSONALIZED
                        FastSave.getInstance().saveBoolean(RPHelper.REMOVE_ADS_KEY, false)
                        FastSave.getInstance().saveBoolean(RPHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)

                        FastSave.getInstance().saveBoolean(RPHelper.ADS_CONSENT_SET_KEY, true)

                        ContinueAdsProcess()
                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        Log.e(TAG, "User approve NON_PERSONALIZED Ads!")

                        // Same writes as the personalized branch except
                        // SHOW_NON_PERSONALIZE_ADS_KEY is true, which makes LoadAd attach the
                        // non-personalized extras.
                        val instance = ConsentInformation.getInstance(this@SplashActivity)
                        instance.consentStatus = ConsentStatus.NON_PERSONALIZED
                        FastSave.getInstance().saveBoolean(RPHelper.REMOVE_ADS_KEY, false)
                        FastSave.getInstance().saveBoolean(RPHelper.SHOW_NON_PERSONALIZE_ADS_KEY, true)

                        FastSave.getInstance().saveBoolean(RPHelper.ADS_CONSENT_SET_KEY, true)

                        ContinueAdsProcess()
                    } else if (consentStatus == ConsentStatus.UNKNOWN) {
                        Log.e(
                            TAG,
                            "User has neither granted nor declined consent!"
                        )

                        // Only an UNKNOWN status opens the dialog. It is passed false so that back
                        // or an outside tap cannot dismiss it, and the user must pick one of its
                        // four actions.
                        ShowAdMobConsentDialog(false)
                    }

                } else {
                    Log.e(TAG, "User is not from EEA!")
                    // Non-EEA users go on to ads with the stored non-personalize flag, which
                    // defaults to false. ADS_CONSENT_SET_KEY is not written here, so onCreate runs
                    // the consent update again on the next launch.
                    FastSave.getInstance().saveBoolean(RPHelper.EEA_USER_KEY, false)

                    ContinueAdsProcess()
                }
            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                // User's consent status failed to update.
                Log.e("Consent Status :", "Status Failed :$errorDescription")

                // onCreate only reaches DoConsentProcess when this flag is false, so this normally
                // leads to ContinueAdsProcess using whatever non-personalize flag was stored
                // earlier.
                if (!FastSave.getInstance().getBoolean(RPHelper.REMOVE_ADS_KEY, false)) {
                    ContinueAdsProcess()
                } else {
                    ContinueWithoutAdsProcess()
                }
            }
        })
    }


    /**
     * Builds the custom consent dialog. Each of its four actions cancels the dialog first and then
     * takes exactly one path: personalized ads, non-personalized ads, the purchase flow or exit.
     */
    fun ShowAdMobConsentDialog(cancelable: Boolean) {
        val eu_consent_dialog = Dialog(this, R.style.TransparentBackground)
        eu_consent_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        eu_consent_dialog.setContentView(R.layout.eu_consent_custom)
        // When false, the dialog can only be closed through its own buttons.
        eu_consent_dialog.setCancelable(cancelable)

        // init view
        val txt_appname = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_txt_appname)
        val txt_carehead = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_txt_care)
        val txt_askcont = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_txt_askcontinue)
        val txt_desc = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_txt_desc)
        val txt_privacy = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_lbl_learnmore)
        val lbl_continue = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_lbl_continue)
        val lbl_irrelevant = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_lbl_irrelevant)
        val lbl_removeads = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_lbl_removeads)
        val lbl_exit = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_lbl_exit)

        txt_appname.typeface = roboto_font_type
        txt_carehead.typeface = roboto_font_type
        txt_askcont.typeface = roboto_font_type
        txt_desc.typeface = roboto_font_type
        txt_privacy.typeface = roboto_font_type
        lbl_continue.typeface = roboto_font_type
        lbl_irrelevant.typeface = roboto_font_type
        lbl_removeads.typeface = roboto_font_type
        lbl_exit.typeface = roboto_font_type

        val rel_continue = eu_consent_dialog.findViewById<RelativeLayout>(R.id.eudialog_rel_continue)
        val rel_irrelevant = eu_consent_dialog.findViewById<RelativeLayout>(R.id.eudialog_rel_irrelevant)
        val rel_removeads = eu_consent_dialog.findViewById<RelativeLayout>(R.id.eudialog_rel_removeads)
        val rel_exit = eu_consent_dialog.findViewById<RelativeLayout>(R.id.eudialog_rel_exit)

        val yourAppName = resources.getString(R.string.app_name)
        val description = "You can change your choice anytime for " + yourAppName + " in the app settings." +
                "Our partners collect data and use a unique identifier on your device to show you ads."


        // Set dialog texts
        txt_appname.text = yourAppName
        txt_carehead.text = "We care about your privacy & data security.We keep this app free by showing ads."
        txt_askcont.text = "Can we continue to use yor data to tailor ads for you?"
        txt_desc.text = description
        txt_privacy.text = "Privacy & Policy\nHow App & our partners uses your data!"

        // Mirrors the PERSONALIZED branch in DoConsentProcess; the two must write the same three
        // flags to stay consistent.
        rel_continue.setOnClickListener {
            // Continue Personalize Ads
            eu_consent_dialog.cancel()

            Toast.makeText(
                this@SplashActivity,
                "Thank you for continue to see personalize ads!",
                Toast.LENGTH_LONG
            ).show()

            val instance = ConsentInformation.getInstance(this@SplashActivity)
            instance.consentStatus = ConsentStatus.PERSONALIZED
            FastSave.getInstance().saveBoolean(RPHelper.REMOVE_ADS_KEY, false)
            FastSave.getInstance().saveBoolean(RPHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)
            FastSave.getInstance().saveBoolean(RPHelper.ADS_CONSENT_SET_KEY, true)
            ContinueAdsProcess()
        }

        // Mirrors the NON_PERSONALIZED branch in DoConsentProcess.
        rel_irrelevant.setOnClickListener {
            // Continue Non Personalize Ads
            eu_consent_dialog.cancel()
            Toast.makeText(
                this@SplashActivity,
                "Thank you for continue to see non-personalize ads!",
                Toast.LENGTH_LONG
            ).show()

            val instance = ConsentInformation.getInstance(this@SplashActivity)
            instance.consentStatus = ConsentStatus.NON_PERSONALIZED
            FastSave.getInstance().saveBoolean(RPHelper.REMOVE_ADS_KEY, false)
            FastSave.getInstance().saveBoolean(RPHelper.SHOW_NON_PERSONALIZE_ADS_KEY, true)

            FastSave.getInstance().saveBoolean(RPHelper.ADS_CONSENT_SET_KEY, true)
            ContinueAdsProcess()
        }

        // After this, the only next step comes from onActivityResult and then onPurchaseFinished,
        // which moves the splash on only for SUCCESS or ALREADY_OWNED.
        rel_removeads.setOnClickListener {
            eu_consent_dialog.cancel()
            // remove ads
            billingManager.purchase(this@SplashActivity, RPHelper.remove_ads_sku, KinAppProductType.INAPP)
        }

        rel_exit.setOnClickListener {
            // Exit application
            eu_consent_dialog.cancel()
            ExitApp()
        }

        // Opens the policy URL in another activity without closing the dialog, so the user returns
        // to the same choices.
        txt_privacy.setOnClickListener {
            // Show privacy page
            val privacy_policy_intent =
                Intent(Intent.ACTION_VIEW, Uri.parse(RPHelper.privacy_policy_url))
            startActivity(privacy_policy_intent)
        }
        eu_consent_dialog.show()
    }

    /**
     * Sends the task to the back and finishes the activity before ending the process, so nothing
     * is left in the recents stack to resume.
     */
    private fun ExitApp() {
        moveTaskToBack(true)
        finish()
        Process.killProcess(Process.myPid())
        System.exit(0)
    }

    private fun ContinueWithoutAdsProcess() {
        // Marks the ad as closed before leaving, as the ad-failed and ad-closed paths also do,
        // since no interstitial will be shown on this path.
        RPHelper.is_ad_closed = true
        // A Handler built without a Looper binds to the calling thread's looper. Every call here
        // comes from main-thread callbacks, so HomeScreen runs on the UI thread.
        Handler().postDelayed({ HomeScreen() }, 3000) // wait for 3 seconds
    }

    /**
     * Clearing Ad_Show first means any pending 15-second or 3-second timer that fires later does
     * not start HomeActivity a second time.
     */
    internal fun HomeScreen() {
        Ad_Show = false
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }

    fun isOnline(context: Context): Boolean {
        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        // Counts as online only when there is an active network that is connected or connecting,
        // available and connected.
        if (netInfo != null && netInfo.isConnectedOrConnecting && cm.activeNetworkInfo.isAvailable && cm.activeNetworkInfo.isConnected) {
            is_online = true
            return is_online
        }
        is_online = false
        return is_online
    }

    private fun ContinueAdsProcess() {
        // Fallback timer. Example: the request starts at t=0 and no callback has moved on by t=15
        // s, so Ad_Show is still true and the home screen opens. If onAdLoaded ran at t=5 s,
        // Ad_Show is already false and this does nothing.
        Handler().postDelayed({
            if (Ad_Show) {
                HomeScreen()
            }
        }, 15000)
        LoadAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        billingManager.unbind()
    }

    private fun LoadAd() {
        val extras = Bundle()
        extras.putString("npa", "1")
        // Show non personalize ads to user
        if (FastSave.getInstance().getBoolean(RPHelper.SHOW_NON_PERSONALIZE_ADS_KEY, false)) {
            interstitial_adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        } else {
            // Show personalize ads to user
            interstitial_adRequest = AdRequest.Builder().build()
        }
        // Prepare the Interstitial Ad

        interstitialAd = InterstitialAd(this)
        interstitialAd!!.adUnitId = RPHelper.ad_mob_interstitial_id
        interstitialAd!!.loadAd(interstitial_adRequest)

        // From here on, the load, failure and timer callbacks compete, and the first to find this
        // true launches the home screen.
        Ad_Show = true // Make sure this is only shown once

        interstitialAd!!.adListener = object : AdListener() {
            override fun onAdLoaded() {

                // Show interstitial ad, when it's loaded
                if (interstitialAd!!.isLoaded && Ad_Show) {
                    // Starts HomeActivity without finishing the splash so the interstitial can
                    // show on top of it. The splash is finished in onAdClosed.
                    HomeScreenWithoutFinish()
                    Ad_Show = false
                    interstitialAd!!.show()
                    // Avoid flickering for ads
                    overridePendingTransition(0, 0)
                }
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Ad failed to load : skip ad
                RPHelper.is_ad_closed = true
                // On failure, waits 3 s and opens home only if no other path has already cleared
                // Ad_Show.
                Handler().postDelayed({
                    if (Ad_Show) {
                        // Show Home Screen
                        HomeScreen()
                    }
                }, 3000) // wait for 3 seconds
            }

            override fun onAdClosed() {
                // By the time the ad closes, HomeActivity was already started in onAdLoaded, so
                // only the splash needs finishing.
                RPHelper.is_ad_closed = true
                // Finish splash; home screen was already started
                finish()
            }

            override fun onAdOpened() {
                // Code to be executed when an ad open an activity on top of current activity
                super.onAdOpened()
            }

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
            }
        }
    }

    /**
     * Clears Ad_Show so that the 15-second fallback does not launch a second HomeActivity while
     * the ad is showing.
     */
    internal fun HomeScreenWithoutFinish() {
        Ad_Show = false
        startActivity(Intent(this, HomeActivity::class.java))
    }


    // Remove ads with in-app purchase plugin

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Pass on the activity result to the helper for handling
        if (!billingManager.verifyPurchase(requestCode, resultCode, data)) {
            // Reached only when the billing manager does not treat the result as a purchase it
            // handled.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onPurchaseFinished(
        purchaseResult: KinAppPurchaseResult,
        purchase: KinAppPurchase?
    ) {
        // Only SUCCESS and ALREADY_OWNED store the remove-ads flag and continue. The flag makes
        // onCreate skip ads and consent on every later launch.
        when (purchaseResult) {
            KinAppPurchaseResult.SUCCESS -> {
                Log.e("purchase", "success")

                Toast.makeText(this, "Ads removed successfully.", Toast.LENGTH_LONG).show()
                FastSave.getInstance().saveBoolean(RPHelper.REMOVE_ADS_KEY, true)
                ContinueWithoutAdsProcess()
            }
            KinAppPurchaseResult.ALREADY_OWNED -> {
                Log.e("purchase", "owned")

                Toast.makeText(this, "Item already purchased.", Toast.LENGTH_LONG).show()
                FastSave.getInstance().saveBoolean(RPHelper.REMOVE_ADS_KEY, true)
                ContinueWithoutAdsProcess()
            }
            // The invalid, signature and cancel outcomes are only logged; no flag is written and
            // no screen change follows.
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
     * Left empty because purchases are started directly from the dialog button rather than waiting
     * for this callback.
     */
    override fun onBillingReady() {}


}
