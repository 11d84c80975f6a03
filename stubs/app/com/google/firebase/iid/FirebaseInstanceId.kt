// Stand-in for Firebase Instance ID: no Firebase server. getInstanceId() succeeds at once with a
// random token.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {

    fun getInstanceId(): Task<InstanceIdResult> {
        val result: InstanceIdResult = Result(UUID.randomUUID().toString())
        return Tasks.forResult(result)
    }

    private class Result(override val token: String) : InstanceIdResult

    companion object {
        private val INSTANCE = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = INSTANCE
    }
}
