// Stand-in for Google Mobile Ads (AdMob): no ad ever fills.
// loadAd posts the listener's onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main looper.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

/**
 * The builder keeps only the AdListener and drops the native-ad listener and options, which the
 * real SDK uses to load and deliver native ads.
 */
class AdLoader private constructor(private val adListener: AdListener?) {

    fun loadAd(adRequest: AdRequest?) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) }
    }

    class Builder(context: Context, adUnitId: String) {
        private var adListener: AdListener? = null

        fun forUnifiedNativeAd(listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener): Builder = this

        fun withNativeAdOptions(options: NativeAdOptions): Builder = this

        fun withAdListener(listener: AdListener): Builder {
            adListener = listener
            return this
        }

        fun build(): AdLoader = AdLoader(adListener)
    }
}
