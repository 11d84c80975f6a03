package dev.andro.video.photo.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import dev.andro.video.photo.R
import dev.andro.video.photo.SplashActivity

private const val CHANNEL_ID = "reminder"

/**
 * Posts the daily reminder: the app name and the message; a tap opens the app at the splash
 * screen. The morning and evening reminders use their own ids, so one does not replace the other.
 */
internal fun postReminder(context: Context, notificationId: Int, message: String) {
    val appName = context.getString(R.string.app_name)
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // From API 26 a notification shows only through a channel
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT)
        )
    }
    val intent = Intent(context, SplashActivity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    val pendingIntent = PendingIntent.getActivity(
        context,
        notificationId,
        intent,
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(R.drawable.home)
        .setContentTitle(appName)
        .setContentText(message)
        .setStyle(NotificationCompat.BigTextStyle().bigText(message))
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .build()
    manager.notify(notificationId, notification)
}
