// Stand-in for the Facebook Audience Network SDK: no ad ever fills.
package com.facebook.ads

import android.content.Context
import android.view.View

class NativeAd(context: Context, placementId: String) : NativeAdBase(context, placementId) {

    /** Never reached: no ad loads. */
    fun registerViewForInteraction(view: View?, mediaView: MediaView?, adIconView: MediaView?, clickableViews: List<View?>?) {}
}
