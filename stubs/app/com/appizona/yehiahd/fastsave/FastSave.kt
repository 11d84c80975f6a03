// Replacement for the FastSave library (not served by the registry): the app's key/value store,
// kept in one SharedPreferences file of the application.
package com.appizona.yehiahd.fastsave

import android.content.Context
import android.content.SharedPreferences

class FastSave private constructor(private val preferences: SharedPreferences) {

    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        preferences.getBoolean(key, defaultValue)

    fun saveBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun saveString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "FastSave"

        private var instance: FastSave? = null

        /** Binds the store to the application's preferences; called again, it binds anew. */
        @JvmStatic
        fun init(context: Context) {
            val appContext = context.applicationContext ?: context
            instance = FastSave(appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE))
        }

        @JvmStatic
        fun getInstance(): FastSave =
            instance ?: throw IllegalStateException("FastSave.init(context) has not been called")
    }
}
