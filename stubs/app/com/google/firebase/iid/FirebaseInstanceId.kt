// Stand-in for Firebase Instance ID: no Firebase server. getInstanceId() succeeds at once with a
// token made once (a random UUID) and kept in the application's SharedPreferences.
package com.google.firebase.iid

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {

    private var memoryToken: String? = null

    fun getInstanceId(): Task<InstanceIdResult> {
        val result: InstanceIdResult = Result(token())
        return Tasks.forResult(result)
    }

    @Synchronized
    private fun token(): String {
        val context = currentApplication()
        if (context == null) {
            return memoryToken ?: UUID.randomUUID().toString().also { memoryToken = it }
        }
        val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        preferences.getString(KEY_TOKEN, null)?.let { return it }
        val token = UUID.randomUUID().toString()
        preferences.edit().putString(KEY_TOKEN, token).apply()
        return token
    }

    /** The running Application (nothing hands this class a Context). */
    private fun currentApplication(): Context? = try {
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
    } catch (e: Exception) {
        null
    }

    private class Result(override val token: String) : InstanceIdResult

    companion object {
        private const val PREFERENCES_NAME = "firebase_iid_stand_in"
        private const val KEY_TOKEN = "token"
        private val INSTANCE = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = INSTANCE
    }
}
