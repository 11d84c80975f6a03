// Stand-in for Google Mobile Ads (AdMob): no ad ever fills.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdOpened() {}

    open fun onAdClosed() {}

    open fun onAdLeftApplication() {}
}
