/*
 * Posts the evening reminder through postReminder each time the broadcast arrives.
 */
package dev.andro.video.photo.firebase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import dev.andro.video.photo.RPHelper

/**
 * Fired by HomeActivity's daily 18:00 alarm; posts the evening reminder.
 */
class EveningReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        postReminder(context, NOTIFICATION_ID, RPHelper.fire_base_evening_message)
    }

    companion object {
        /**
         * Differs from the morning id 9, so the two notifications and their PendingIntents stay
         * apart.
         */
        private const val NOTIFICATION_ID = 18
    }
}
