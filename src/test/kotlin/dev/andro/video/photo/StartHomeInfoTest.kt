/*
 * Drives the app under Robolectric from its launcher intent through the splash and consent dialog
 * to Home, and on to the reminders, Info and privacy-policy screens. Each test checks what a
 * screen shows and which screen it opens next. Tests start with launch() or AppDriver.startApp(),
 * move time on with idle, and step to each newly opened screen with follow. Results are read back
 * from FastSave flags, ConsentInformation and the shadows of AlarmManager, NotificationManager and
 * the latest dialog. withoutSystemExit lets the consent dialog's Exit run without ending the test
 * JVM.
 */
package dev.andro.video.photo

import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.appizona.yehiahd.fastsave.FastSave
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.gun0912.tedpermission.TedPermissionActivity
import dev.andro.video.photo.AppDriver.follow
import dev.andro.video.photo.AppDriver.idle
import dev.andro.video.photo.AppDriver.screenshot
import dev.andro.video.photo.AppDriver.visibleTexts
import dev.andro.video.photo.firebase.MyFireBaseMessagingService
import dev.andro.video.photo.utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import java.security.Permission
import java.util.Calendar

/** Start, Home, reminders, Info and the privacy policy, and the consent and remove-ads rules. */
@RunWith(RobolectricTestRunner::class)
class StartHomeInfoTest {

    /**
     * A getter, so each use reads the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun firstOnlineLaunchAsksConsentAndContinueOpensHome() {
        // No consent is stored and Robolectric reports a connected network by default, so the
        // splash shows the consent dialog at once.
        val splash = launch()
        val dialog = shownDialog()!!
        screenshot(dialog.window!!.decorView, "consent_dialog")
        // On first launch the dialog cannot be dismissed without a choice; the same dialog opened
        // from Info is cancelable.
        assertFalse(shadowOf(dialog).isCancelable)
        assertTrue(visibleTexts(dialog.window!!.decorView).containsAll(
            listOf("Yes, continue to see relevant ads", "No, see ads that are less relevant", "Remove ads", "Exit")))
        // Learn more opens the privacy policy URL as the next started activity, while the dialog
        // stays up.
        dialog.findViewById<View>(R.id.eudialog_lbl_learnmore).performClick()
        assertEquals(RPHelper.privacy_policy_url, shadowOf(splash).nextStartedActivity.dataString)
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.eudialog_rel_continue).performClick()
        assertFalse(dialog.isShowing)
        assertConsent(ConsentStatus.PERSONALIZED, nonPersonalized = false)
        // Lets the splash's delay pass so it can start Home.
        idle(20)
        val home = follow(splash, HomeActivity::class.java)
        assertTrue(splash.isFinishing)
        assertEquals(listOf("Video Photo Editor", "Ad free", "Info", "Edit video", "Add images", "My work"), visibleTexts(home.window.decorView))
    }

    @Test
    fun homeTilesInfoAdFreeBackAndDailyAlarms() {
        val home = AppDriver.startApp()
        idle()
        screenshot(home.window.decorView, "home")
        val saved = home.getSharedPreferences("FastSave", Context.MODE_PRIVATE) // FastSave's store
        // The messaging service's token has been saved under its key by the time Home is idle.
        assertFalse(saved.getString(MyFireBaseMessagingService.FIRE_BASE_TOKEN, null).isNullOrEmpty())
        // For example, at 10:30 the 18:00 alarm is due today and the 09:00 one tomorrow, both
        // within now + one day; the minute of slack covers an alarm set for the current minute.
        val now = System.currentTimeMillis() // the next 09:00 and 18:00, then daily
        assertEquals(listOf(9, 18), alarms().scheduledAlarms.map {
            val at = Calendar.getInstance().apply { timeInMillis = it.triggerAtTime }
            // Every scheduled alarm must repeat daily and fall exactly on the hour.
            assertTrue(it.interval == AlarmManager.INTERVAL_DAY && at[Calendar.MINUTE] == 0 && at[Calendar.SECOND] == 0)
            assertTrue(it.triggerAtTime in now - 60_000..now + AlarmManager.INTERVAL_DAY)
            at[Calendar.HOUR_OF_DAY]
        }.sorted())

        // Edit video: storage permission asked, granted, then the (empty) list in edit mode
        home.findViewById<View>(R.id.rel_edit_video).performClick()
        // The Edit video tile asks for storage first, through TedPermission's own activity.
        val ask = follow(home, TedPermissionActivity::class.java)
        val asked = shadowOf(ask).lastRequestedPermission.requestedPermissions
        assertTrue(android.Manifest.permission.READ_EXTERNAL_STORAGE in asked)
        // Grants in the shadow application first, so a later permission check passes, then
        // delivers the result; an IntArray of zeros means every entry is PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(*asked)
        ask.onRequestPermissionsResult(shadowOf(ask).lastRequestedPermission.requestCode, asked, IntArray(asked.size))
        // The Edit tile sets this flag to true; the Add images tile clears it (checked below).
        assertTrue(Constant.selectEditVideo)
        val emptyList = follow(home, VideoListActivity::class.java)
        // The device scan is asynchronous, so the test waits for the list to hide itself once it
        // finds no videos.
        AppDriver.waitFor { emptyList.findViewById<View>(R.id.rv_video_list).visibility == View.GONE }
        assertTrue("No videos found on this device" in visibleTexts(emptyList.window.decorView))

        // Add images: the device's videos, photo mode
        AppDriver.makeVideo("home.mp4", 2)
        home.findViewById<View>(R.id.rel_add_images).performClick()
        assertFalse(Constant.selectEditVideo)
        val list = follow(home, VideoListActivity::class.java)
        // The single clip just made is the one row.
        AppDriver.waitFor { list.findViewById<RecyclerView>(R.id.rv_video_list).adapter?.itemCount == 1 }

        home.findViewById<View>(R.id.rel_my_work).performClick()
        follow(home, MyWorkActivity::class.java)
        home.findViewById<View>(R.id.img_info).performClick()
        follow(home, InfoActivity::class.java)

        // The purchase cannot complete in the test, so after Yes nothing is stored and the ad-free
        // button stays visible.
        home.findViewById<View>(R.id.img_ad_free).performClick()
        val buy = shownDialog()!!
        assertTrue("Conform Your In-App Purchase" in visibleTexts(buy.window!!.decorView))
        buy.findViewById<View>(R.id.dialog_conform_btn_yes).performClick()
        idle()
        assertFalse(buy.isShowing)
        assertFalse(flag(RPHelper.REMOVE_ADS_KEY))
        assertTrue(home.findViewById<View>(R.id.img_ad_free).isShown)

        home.onBackPressed() // online, ads on: the exit screen closes Home
        assertTrue(home.isFinishing)
        // Leaving Home this way shows no dialog.
        assertNull(shownDialog())
    }

    @Test
    fun remindersPostNotificationsThatOpenTheApp() {
        AppDriver.startApp()
        idle()
        // Firing every scheduled alarm posts one notification per reminder.
        alarms().scheduledAlarms.forEach { alarms().fireAlarm(it) }
        idle()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals(2, notifications.allNotifications.size)
        // Each reminder's notification id equals its hour, 9 or 18.
        for ((id, text) in listOf(9 to RPHelper.fire_base_morning_message, 18 to RPHelper.fire_base_evening_message)) {
            val notification = notifications.getNotification(id)
            assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            // The content intent must open the splash, and a splash built from it still leads to
            // Home.
            val open = shadowOf(notification.contentIntent).savedIntent
            assertEquals(SplashActivity::class.java.name, open.component!!.className)
            val splash = Robolectric.buildActivity(SplashActivity::class.java, open).setup().get()
            idle(20)
            follow(splash, HomeActivity::class.java)
        }
    }

    @Test
    fun infoScreen() {
        val home = AppDriver.startApp()
        // Stored before Info opens, so Info reads it when it builds its screen.
        FastSave.getInstance().saveBoolean(RPHelper.GOOGLE_PLAY_STORE_USER_KEY, true) // see the report
        home.findViewById<View>(R.id.img_info).performClick()
        val info = follow(home, InfoActivity::class.java)
        idle()
        screenshot(info.window.decorView, "info")
        // "1.0" is the version text Info shows.
        assertTrue(visibleTexts(info.window.decorView).containsAll(
            listOf("Remove ads", "Ad consent", "Rate us", "Privacy policy", "Open source licences", "1.0")))

        info.findViewById<View>(R.id.setting_rel_rate_us).performClick()
        val rate = shownDialog()!!
        assertTrue("Rate App" in visibleTexts(rate.window!!.decorView))
        rate.findViewById<View>(R.id.dialog_conform_btn_yes).performClick()
        // Yes on the rate dialog opens the app's store page and closes the dialog.
        assertEquals("https://play.google.com/store/apps/details?id=dev.andro.video.photo",
            shadowOf(info).nextStartedActivity.dataString)
        assertFalse(rate.isShowing)

        info.findViewById<View>(R.id.setting_rel_license).performClick()
        val licences = shownDialog()!!
        screenshot(licences.window!!.decorView, "info_licences")
        // The licences text comes in through loadDataWithBaseURL, so the HTML string itself is
        // checked instead of a rendered page.
        val html = shadowOf(findWebView(licences.window!!.decorView)).lastLoadDataWithBaseURL.data
        assertTrue("Glide" in html && "Apache License, Version 2.0" in html)
        licences.dismiss()

        // Remove ads from Info acts as it does from Home: no flag stored and the row stays.
        info.findViewById<View>(R.id.setting_rel_ad_free).performClick()
        shownDialog()!!.findViewById<View>(R.id.dialog_conform_btn_yes).performClick()
        idle()
        assertFalse(flag(RPHelper.REMOVE_ADS_KEY))
        assertTrue(info.findViewById<View>(R.id.setting_rel_ad_free).isShown)

        info.findViewById<View>(R.id.setting_rel_user_consent).performClick()
        val consent = shownDialog()!!
        // Unlike the first-launch dialog, this one can be cancelled.
        assertTrue(shadowOf(consent).isCancelable)
        consent.findViewById<View>(R.id.eudialog_rel_irrelevant).performClick()
        assertConsent(ConsentStatus.NON_PERSONALIZED, nonPersonalized = true)

        info.findViewById<View>(R.id.setting_rel_privacy).performClick()
        follow(info, PrivacyPolicyActivity::class.java)
    }

    @Test
    fun privacyPolicyPageWithLoadingDialog() {
        val home = AppDriver.startApp()
        home.findViewById<View>(R.id.img_info).performClick()
        val info = follow(home, InfoActivity::class.java)
        info.findViewById<View>(R.id.setting_rel_privacy).performClick()
        val page = follow(info, PrivacyPolicyActivity::class.java)
        // Robolectric's WebView loads nothing, so the client's callbacks are called by hand.
        val web = shadowOf(page.webView)
        assertEquals(RPHelper.privacy_policy_url, web.lastLoadedUrl)
        web.webViewClient.onPageStarted(page.webView, web.lastLoadedUrl, null) // as the engine would
        val loading = shownDialog()!!
        screenshot(loading.window!!.decorView, "privacy_loading")
        assertEquals(listOf("Fetching Privacy & Policy"), visibleTexts(loading.window!!.decorView))
        // A second page start before the finish must not leave a dialog behind: after
        // onPageFinished none is showing.
        web.webViewClient.onPageStarted(page.webView, web.lastLoadedUrl, null) // a redirect
        web.webViewClient.onPageFinished(page.webView, web.lastLoadedUrl)
        assertFalse(loading.isShowing)
        assertNull(shownDialog())
        // Back on the policy page closes it.
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    /** Irrelevant stores non-personalized consent; a launch with consent stored asks nothing. */
    @Test
    fun consentChoicesAreStoredAndNotAskedAgain() {
        val first = launch()
        // Irrelevant stores non-personalized consent.
        shownDialog()!!.findViewById<View>(R.id.eudialog_rel_irrelevant).performClick()
        assertConsent(ConsentStatus.NON_PERSONALIZED, nonPersonalized = true)
        idle(20)
        follow(first, HomeActivity::class.java)

        // The second launch finds consent already stored and shows no dialog.
        val second = launch()
        assertNull(shownDialog())
        idle(20)
        follow(second, HomeActivity::class.java)
        assertConsent(ConsentStatus.NON_PERSONALIZED, nonPersonalized = true)
    }

    /** Remove ads unpaid: nothing stored, the splash stays; remove-ads stored: no consent, ads or alarms. */
    @Test
    fun removeAdsDecisions() {
        val unpaid = launch()
        // Remove ads in the consent dialog, with no purchase made, stores no choice, and the
        // splash neither finishes nor starts another screen.
        shownDialog()!!.findViewById<View>(R.id.eudialog_rel_removeads).performClick()
        idle(20)
        assertFalse(flag(RPHelper.REMOVE_ADS_KEY) || flag(RPHelper.ADS_CONSENT_SET_KEY))
        assertNull(shadowOf(unpaid).peekNextStartedActivity())
        assertFalse(unpaid.isFinishing)
        assertNull(shownDialog())

        // With remove-ads stored, the splash skips consent and schedules no reminders, and consent
        // stays UNKNOWN.
        FastSave.getInstance().saveBoolean(RPHelper.REMOVE_ADS_KEY, true) // as after a purchase
        val paid = launch()
        assertNull(shownDialog())
        val home = homeAfterThreeSeconds(paid)
        assertTrue(alarms().scheduledAlarms.isEmpty())
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(app).consentStatus)
        assertExitDialog(home)
    }

    /** Exit in the consent dialog ends the app; an offline launch skips consent and ads. */
    @Test
    fun exitAndOfflineLaunch() {
        val splash = launch()
        // Exit throws from System.exit through the guard, which runCatching catches.
        val exitCall = runCatching { withoutSystemExit { shownDialog()!!.findViewById<View>(R.id.eudialog_rel_exit).performClick() } }
        assertTrue(exitCall.exceptionOrNull() is SecurityException)
        // Finishing and killing the process were both done before System.exit was reached, and
        // nothing was started.
        assertTrue(splash.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertNull(shadowOf(splash).peekNextStartedActivity())

        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network makes the launch offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        val offline = launch()
        // Offline, no consent dialog appears and no consent is stored, yet Home still opens after
        // the delay.
        assertNull(shownDialog())
        assertExitDialog(homeAfterThreeSeconds(offline))
        assertFalse(flag(RPHelper.ADS_CONSENT_SET_KEY))
    }

    private fun launch(): SplashActivity {
        // The launcher intent makes the splash start as it would from the device's home screen.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // idle() lets the work the splash posts on start run before the test looks at it.
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun homeAfterThreeSeconds(splash: Activity): HomeActivity {
        // The splash must not start Home after 2 units of idle time but must after 3, which pins
        // its delay between the two.
        idle(2)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        idle(1)
        return follow(splash, HomeActivity::class.java).also { idle() }
    }

    /**
     * With ads off or offline, back on Home asks before leaving instead of finishing at once.
     */
    private fun assertExitDialog(home: HomeActivity) {
        home.onBackPressed()
        assertFalse(home.isFinishing) // not before the user answers
        val exit = shownDialog()!!
        assertTrue("Are you sure you want to exit?" in visibleTexts(exit.window!!.decorView))
        exit.findViewById<View>(R.id.rel_btn_yes).performClick()
        assertFalse(exit.isShowing)
        assertTrue(home.isFinishing)
    }

    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /**
     * Only a dialog still showing counts, so a dismissed one reads as null.
     */
    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * An unset key reads as false.
     */
    private fun flag(key: String) = FastSave.getInstance().getBoolean(key, false)

    /**
     * Any consent choice stores the ConsentInformation status and the set flag, leaves remove-ads
     * false, and sets the non-personalized flag to match the choice.
     */
    private fun assertConsent(status: ConsentStatus, nonPersonalized: Boolean) {
        assertEquals(status, ConsentInformation.getInstance(app).consentStatus)
        assertFalse(flag(RPHelper.REMOVE_ADS_KEY))
        assertEquals(nonPersonalized, flag(RPHelper.SHOW_NON_PERSONALIZE_ADS_KEY))
        assertTrue(flag(RPHelper.ADS_CONSENT_SET_KEY))
    }

    /**
     * Depth-first through the view tree; returns the first WebView found, or null if there is
     * none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    /** The app's exit calls System.exit: turn it into a SecurityException while the block runs. */
    @Suppress("DEPRECATION", "removal")
    private fun withoutSystemExit(block: () -> Unit) {
        // Every other permission check passes, so only exit is blocked.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) = throw SecurityException("System.exit($status)")
        })
        // The finally removes the guard even when the block throws, as it does when Exit runs.
        try { block() } finally { System.setSecurityManager(null) }
    }
}
