// Stand-in for the Facebook Audience Network SDK: no ad ever fills.
package com.facebook.ads

class AdError(val errorCode: Int) {
    companion object {
        @JvmField
        val NO_FILL = AdError(1001)
    }
}
