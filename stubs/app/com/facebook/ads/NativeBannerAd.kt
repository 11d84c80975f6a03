// Stand-in for the Facebook Audience Network SDK: no ad ever fills.
package com.facebook.ads

import android.content.Context
import android.view.View

class NativeBannerAd(context: Context, placementId: String) : NativeAdBase(context, placementId) {

    /** Never reached: no ad loads. */
    fun registerViewForInteraction(view: View?, iconView: MediaView?, clickableViews: List<View?>?) {}
}
