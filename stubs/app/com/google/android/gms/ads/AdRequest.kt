// Stand-in for Google Mobile Ads (AdMob): no ad ever fills.
package com.google.android.gms.ads

import android.os.Bundle

class AdRequest private constructor() {

    class Builder {
        /** Accepted and dropped: no request is ever sent. */
        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder = this

        fun build(): AdRequest = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}
