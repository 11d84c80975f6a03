// Stand-in for the Google consent SDK: no consent server, so the location is never known
// (isRequestLocationInEeaOrUnknown is true) and the status is the last one the app set (kept in
// SharedPreferences), UNKNOWN at first.
package com.google.ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper

class ConsentInformation private constructor(context: Context) {

    private val preferences =
        (context.applicationContext ?: context).getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    var consentStatus: ConsentStatus
        get() {
            val name = preferences.getString(KEY_STATUS, null) ?: return ConsentStatus.UNKNOWN
            return ConsentStatus.values().firstOrNull { it.name == name } ?: ConsentStatus.UNKNOWN
        }
        set(value) {
            preferences.edit().putString(KEY_STATUS, value.name).apply()
        }

    val isRequestLocationInEeaOrUnknown: Boolean
        get() = true

    /** Answers on the main looper with the stored status. */
    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        Handler(Looper.getMainLooper()).post { listener.onConsentInfoUpdated(consentStatus) }
    }

    companion object {
        private const val PREFERENCES_NAME = "consent_stand_in"
        private const val KEY_STATUS = "consent_status"

        @JvmStatic
        fun getInstance(context: Context): ConsentInformation = ConsentInformation(context)
    }
}
