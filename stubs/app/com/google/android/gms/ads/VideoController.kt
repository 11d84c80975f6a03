// Stand-in for Google Mobile Ads (AdMob): no ad ever fills.
package com.google.android.gms.ads

class VideoController {

    abstract class VideoLifecycleCallbacks

    fun setVideoLifecycleCallbacks(callbacks: VideoLifecycleCallbacks?) {}
}
