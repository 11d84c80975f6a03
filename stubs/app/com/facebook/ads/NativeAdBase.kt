// Stand-in for the Facebook Audience Network SDK: no ad ever fills.
// loadAd posts onError(NO_FILL) to the listener on the main looper; the assets are all empty.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

abstract class NativeAdBase(context: Context, val placementId: String) : Ad {

    enum class MediaCacheFlag { NONE }

    private var listener: NativeAdListener? = null

    val advertiserName: String? get() = null
    val adBodyText: String? get() = null
    val adSocialContext: String? get() = null
    val adCallToAction: String? get() = null
    val sponsoredTranslation: String? get() = null

    fun hasCallToAction(): Boolean = false

    fun setAdListener(listener: NativeAdListener?) {
        this.listener = listener
    }

    override fun loadAd() {
        Handler(Looper.getMainLooper()).post { listener?.onError(this, AdError.NO_FILL) }
    }

    fun loadAd(mediaCacheFlag: MediaCacheFlag) {
        loadAd()
    }

    fun unregisterView() {}

    override fun destroy() {
        listener = null
    }
}
