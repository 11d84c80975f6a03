/*
 * Helpers the screens share: the network check, toasts, the exit dialog, and the ad consent flow
 * for EEA users (the consent check of SplashActivity without its ad loading, and the same custom
 * consent dialog, also opened from the info screen to change the choice).
 */
package dev.andro.video.photo

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.appizona.yehiahd.fastsave.FastSave
import com.github.stephenvinouze.core.managers.KinAppManager
import com.github.stephenvinouze.core.models.KinAppProductType
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus

object RPClass {

    private const val TAG = "RPClass"

    // Same test as SplashActivity.isOnline: an active network that is available and connected
    @Suppress("DEPRECATION")
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnectedOrConnecting && netInfo.isAvailable && netInfo.isConnected
    }

    fun showSuccessToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    fun showInfoToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Asks whether to leave; yes finishes the activity, no only closes the dialog.
     */
    fun ExitDialog(context: Context, activity: Activity) {
        val exitDialog = Dialog(context, R.style.DialogAnimation)
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        exitDialog.setContentView(R.layout.dialog_alertinfo)
        val txt_header = exitDialog.findViewById<TextView>(R.id.dialog_txt_header)
        val txt_message = exitDialog.findViewById<TextView>(R.id.dialog_txt_message)
        val rel_btn_yes = exitDialog.findViewById<View>(R.id.rel_btn_yes)
        val rel_btn_no = exitDialog.findViewById<View>(R.id.rel_btn_no)
        txt_header.text = context.getString(R.string.app_name)
        txt_message.text = "Are you sure you want to exit?"
        rel_btn_yes.setOnClickListener {
            exitDialog.dismiss()
            activity.finish()
        }
        rel_btn_no.setOnClickListener { exitDialog.dismiss() }
        exitDialog.show()
    }

    /**
     * SplashActivity's consent check without the ads: an EEA (or unknown location) user with a
     * stored PERSONALIZED or NON_PERSONALIZED status gets the matching flags; with UNKNOWN the
     * consent dialog opens and cannot be dismissed without a choice. A user outside the EEA is
     * only flagged as such.
     */
    fun doConsentProcess(context: Context, activity: Activity) {
        val consentInformation = ConsentInformation.getInstance(context)
        consentInformation.requestConsentInfoUpdate(arrayOf(RPHelper.ad_mob_pub_id), object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                if (consentInformation.isRequestLocationInEeaOrUnknown) {
                    FastSave.getInstance().saveBoolean(RPHelper.EEA_USER_KEY, true)
                    when (consentStatus) {
                        ConsentStatus.PERSONALIZED -> saveConsent(context, ConsentStatus.PERSONALIZED)
                        ConsentStatus.NON_PERSONALIZED -> saveConsent(context, ConsentStatus.NON_PERSONALIZED)
                        ConsentStatus.UNKNOWN -> showConsentDialog(context, activity, false)
                        else -> {}
                    }
                } else {
                    FastSave.getInstance().saveBoolean(RPHelper.EEA_USER_KEY, false)
                }
            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                Log.e(TAG, "Consent status failed: $errorDescription")
            }
        })
    }

    // The consent dialog at once, cancelable, so the user can change an earlier choice
    fun doConsentProcessSetting(context: Context, activity: Activity) {
        showConsentDialog(context, activity, true)
    }

    // Records the status in the consent SDK and the flags the screens read before loading ads
    private fun saveConsent(context: Context, status: ConsentStatus) {
        ConsentInformation.getInstance(context).consentStatus = status
        FastSave.getInstance().saveBoolean(RPHelper.REMOVE_ADS_KEY, false)
        FastSave.getInstance().saveBoolean(
            RPHelper.SHOW_NON_PERSONALIZE_ADS_KEY,
            status == ConsentStatus.NON_PERSONALIZED
        )
        FastSave.getInstance().saveBoolean(RPHelper.ADS_CONSENT_SET_KEY, true)
    }

    /**
     * The eu_consent_custom dialog with SplashActivity's four actions: continue (personalized),
     * irrelevant (non-personalized), remove ads (purchase, when the activity is a billing
     * listener), exit (finishes the activity); the privacy link opens the policy page.
     */
    private fun showConsentDialog(context: Context, activity: Activity, cancelable: Boolean) {
        val eu_consent_dialog = Dialog(context, R.style.TransparentBackground)
        eu_consent_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        eu_consent_dialog.setContentView(R.layout.eu_consent_custom)
        eu_consent_dialog.setCancelable(cancelable)

        val txt_appname = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_txt_appname)
        val txt_carehead = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_txt_care)
        val txt_askcont = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_txt_askcontinue)
        val txt_desc = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_txt_desc)
        val txt_privacy = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_lbl_learnmore)
        val lbl_continue = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_lbl_continue)
        val lbl_irrelevant = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_lbl_irrelevant)
        val lbl_removeads = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_lbl_removeads)
        val lbl_exit = eu_consent_dialog.findViewById<TextView>(R.id.eudialog_lbl_exit)

        val font_type = Typeface.createFromAsset(context.assets, RPHelper.roboto_font_path)
        for (label in arrayOf(txt_appname, txt_carehead, txt_askcont, txt_desc, txt_privacy,
                lbl_continue, lbl_irrelevant, lbl_removeads, lbl_exit)) {
            label.typeface = font_type
        }

        val rel_continue = eu_consent_dialog.findViewById<RelativeLayout>(R.id.eudialog_rel_continue)
        val rel_irrelevant = eu_consent_dialog.findViewById<RelativeLayout>(R.id.eudialog_rel_irrelevant)
        val rel_removeads = eu_consent_dialog.findViewById<RelativeLayout>(R.id.eudialog_rel_removeads)
        val rel_exit = eu_consent_dialog.findViewById<RelativeLayout>(R.id.eudialog_rel_exit)

        val yourAppName = context.getString(R.string.app_name)
        txt_appname.text = yourAppName
        txt_carehead.text = "We care about your privacy & data security.We keep this app free by showing ads."
        txt_askcont.text = "Can we continue to use yor data to tailor ads for you?"
        txt_desc.text = "You can change your choice anytime for " + yourAppName + " in the app settings." +
                "Our partners collect data and use a unique identifier on your device to show you ads."
        txt_privacy.text = "Privacy & Policy\nHow App & our partners uses your data!"

        rel_continue.setOnClickListener {
            eu_consent_dialog.cancel()
            Toast.makeText(context, "Thank you for continue to see personalize ads!", Toast.LENGTH_LONG).show()
            saveConsent(context, ConsentStatus.PERSONALIZED)
        }

        rel_irrelevant.setOnClickListener {
            eu_consent_dialog.cancel()
            Toast.makeText(context, "Thank you for continue to see non-personalize ads!", Toast.LENGTH_LONG).show()
            saveConsent(context, ConsentStatus.NON_PERSONALIZED)
        }

        // The result reaches the activity's onPurchaseFinished, which stores the remove-ads flag
        rel_removeads.setOnClickListener {
            eu_consent_dialog.cancel()
            if (activity is KinAppManager.KinAppListener) {
                val billingManager = KinAppManager(activity, RPHelper.in_App_Public_Key)
                billingManager.bind(activity)
                billingManager.purchase(activity, RPHelper.remove_ads_sku, KinAppProductType.INAPP)
            } else {
                Log.e(TAG, "No billing listener to remove ads from this screen")
            }
        }

        rel_exit.setOnClickListener {
            eu_consent_dialog.cancel()
            activity.finish()
        }

        // The dialog stays open, so the user comes back to the same choices
        txt_privacy.setOnClickListener {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(RPHelper.privacy_policy_url)))
        }
        eu_consent_dialog.show()
    }
}
