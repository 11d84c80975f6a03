// Stand-in for the Facebook Audience Network SDK: no ad ever fills.
package com.facebook.ads

interface NativeAdListener {
    fun onMediaDownloaded(ad: Ad)

    fun onError(ad: Ad, adError: AdError)

    fun onAdLoaded(ad: Ad)

    fun onAdClicked(ad: Ad)

    fun onLoggingImpression(ad: Ad)
}
