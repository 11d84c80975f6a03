package dev.andro.video.photo.firebase

import com.appizona.yehiahd.fastsave.FastSave
import com.google.firebase.messaging.FirebaseMessagingService

/**
 * Keeps the current Firebase token in FastSave under FIRE_BASE_TOKEN, where HomeActivity also
 * stores the one it fetches.
 */
class MyFireBaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        FastSave.getInstance().saveString(FIRE_BASE_TOKEN, token)
    }

    companion object {
        const val FIRE_BASE_TOKEN = "FIRE_BASE_TOKEN"
    }
}
