// Stand-in for Google Mobile Ads (AdMob): no ad ever fills.
package com.google.android.gms.ads.formats

import com.google.android.gms.ads.VideoOptions

class NativeAdOptions private constructor(val videoOptions: VideoOptions?) {

    class Builder {
        private var videoOptions: VideoOptions? = null

        fun setVideoOptions(videoOptions: VideoOptions): Builder {
            this.videoOptions = videoOptions
            return this
        }

        fun build(): NativeAdOptions = NativeAdOptions(videoOptions)
    }
}
