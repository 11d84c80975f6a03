// Stand-in for the Facebook Audience Network SDK: no ad ever fills.
package com.facebook.ads

class AdError(val errorCode: Int, val errorMessage: String) {
    companion object {
        @JvmField
        val NO_FILL = AdError(1001, "No fill")
    }
}
