// Stand-in for the Facebook Audience Network SDK: no ad ever fills.
// loadAd posts onError(NO_FILL) to the listener on the main looper; isAdLoaded stays false.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(context: Context, val placementId: String) : Ad {

    private var listener: InterstitialAdListener? = null

    val isAdLoaded: Boolean get() = false

    fun setAdListener(listener: InterstitialAdListener?) {
        this.listener = listener
    }

    override fun loadAd() {
        Handler(Looper.getMainLooper()).post { listener?.onError(this, AdError.NO_FILL) }
    }

    /** Nothing to show. */
    fun show(): Boolean = false

    override fun destroy() {
        listener = null
    }
}
