// Stand-in for Google Mobile Ads (AdMob): no ad ever fills.
// loadAd posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to the listener on the main looper; isLoaded
// stays false. adUnitId, adListener and isLoaded work both as properties and as the calls
// setAdUnitId(..), setAdListener(..), isLoaded(), as the app uses both.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(context: Context) {

    @get:JvmName("adUnitIdValue")
    @set:JvmName("adUnitIdValue")
    var adUnitId: String? = null

    @get:JvmName("adListenerValue")
    @set:JvmName("adListenerValue")
    var adListener: AdListener? = null

    @get:JvmName("isLoadedValue")
    val isLoaded: Boolean
        get() = false

    fun setAdUnitId(adUnitId: String?) {
        this.adUnitId = adUnitId
    }

    fun setAdListener(adListener: AdListener?) {
        this.adListener = adListener
    }

    fun isLoaded(): Boolean = false

    fun loadAd(adRequest: AdRequest?) {
        Handler(Looper.getMainLooper()).post { adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) }
    }

    /** Nothing to show. */
    fun show() {}
}
