// Stand-in for Google Mobile Ads (AdMob): no ad ever fills.
// A plain FrameLayout (layouts name it); the asset views are only handed over, never filled.
package com.google.android.gms.ads.formats

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class UnifiedNativeAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun setIconView(view: View?) {}

    fun setHeadlineView(view: View?) {}

    fun setBodyView(view: View?) {}

    fun setStarRatingView(view: View?) {}

    fun setPriceView(view: View?) {}

    fun setStoreView(view: View?) {}

    fun setAdvertiserView(view: View?) {}

    fun setCallToActionView(view: View?) {}

    fun setMediaView(mediaView: MediaView?) {}

    fun setNativeAd(nativeAd: UnifiedNativeAd) {}
}
