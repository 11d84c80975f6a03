package dev.andro.video.photo

import android.app.Application

import com.appizona.yehiahd.fastsave.FastSave

/**
 * Sets up what every screen reads before the first one opens: FastSave's preferences and
 * RPHelper's ad and billing ids. The ids are placeholders; the real ones are not kept in the
 * source.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        FastSave.init(applicationContext)

        RPHelper.ad_mob_pub_id = "YOUR_AD_MOB_PUB_ID"
        RPHelper.ad_mob_interstitial_id = "YOUR_AD_MOB_INTERSTITIAL_ID"
        RPHelper.ad_mob_native_ad_id = "YOUR_AD_MOB_NATIVE_AD_ID"
        RPHelper.in_App_Public_Key = "YOUR_IN_APP_PUBLIC_KEY"
    }
}
