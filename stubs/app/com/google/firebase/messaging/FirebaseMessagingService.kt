// Stand-in for Firebase Cloud Messaging: no Firebase server, so no message or new token ever
// arrives; a plain Service the app's service extends.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
