// Stand-in for the Google consent SDK: no consent server, so the location is never known
// (isRequestLocationInEeaOrUnknown is true) and the status is the last one the app set (kept in
// SharedPreferences), UNKNOWN at first.
package com.google.ads.consent

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)

    fun onFailedToUpdateConsentInfo(errorDescription: String)
}
