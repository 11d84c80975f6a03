// Stand-in for Google Mobile Ads (AdMob): no ad ever fills.
// Only named as the key of the network extras bundle.
package com.google.ads.mediation.admob

class AdMobAdapter
