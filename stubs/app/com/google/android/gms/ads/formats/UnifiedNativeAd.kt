// Stand-in for Google Mobile Ads (AdMob): no ad ever fills.
// No instance is ever made, so the ad's assets are only declared.
package com.google.android.gms.ads.formats

import android.graphics.drawable.Drawable
import com.google.android.gms.ads.VideoController

abstract class UnifiedNativeAd {

    interface OnUnifiedNativeAdLoadedListener {
        fun onUnifiedNativeAdLoaded(nativeAd: UnifiedNativeAd)
    }

    abstract class Image {
        abstract fun getDrawable(): Drawable?
    }

    abstract fun getVideoController(): VideoController

    abstract fun getHeadline(): String?

    abstract fun getBody(): String?

    abstract fun getCallToAction(): String?

    abstract fun getIcon(): Image

    abstract fun getPrice(): String?

    abstract fun getStore(): String?

    abstract fun getStarRating(): Double

    abstract fun getAdvertiser(): String?

    abstract fun destroy()
}
