// Stand-in for the Facebook Audience Network SDK: no ad ever fills.
package com.facebook.ads

interface Ad {
    fun loadAd()

    fun destroy()
}
