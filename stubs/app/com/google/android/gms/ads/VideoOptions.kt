// Stand-in for Google Mobile Ads (AdMob): no ad ever fills.
package com.google.android.gms.ads

class VideoOptions private constructor(val startMuted: Boolean) {

    class Builder {
        private var startMuted = true

        fun setStartMuted(startMuted: Boolean): Builder {
            this.startMuted = startMuted
            return this
        }

        fun build(): VideoOptions = VideoOptions(startMuted)
    }
}
