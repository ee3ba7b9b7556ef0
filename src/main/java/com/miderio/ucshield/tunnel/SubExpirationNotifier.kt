/*
 * Posts one local warning for each countdown threshold before a subscription that does not
 * auto-renew ends. checkAndNotify maps the seconds left to the tightest of six thresholds. A
 * SharedPreferences flag, keyed by both the end timestamp and the threshold, makes sure each pair
 * is announced only once. The channel is created again before every post, and all warnings share
 * one notification ID. Tapping a warning opens MainActivity.
 */
package com.miderio.ucshield.tunnel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.miderio.ucshield.MainActivity
import com.miderio.ucshield.R

object SubExpirationNotifier {
    private const val TAG = "SubExpirationNotifier"
    private const val CHANNEL_ID = "uc_sub_expiration"
    private const val NOTIFICATION_ID = 2026
    private const val PREFS_NAME = "uc_sub_notify_prefs"

    /**
     * Checks time remaining and sends smart notification if one of thresholds is met.
     * Thresholds: 7d, 3d, 1d, 12h, 3h, 1h.
     */
    fun checkAndNotify(context: Context, subscriptionEnd: Long, subscriptionActive: Boolean, autoRenew: Boolean) {
        val subEndTs = subscriptionEnd
        // Only active, non-renewing subscriptions with a positive end are checked. The end is
        // compared with the clock in seconds, so it is read as Unix seconds.
        if (!subscriptionActive || autoRenew || subEndTs <= 0) return

        val now = System.currentTimeMillis() / 1000
        val timeRemaining = subEndTs - now
        if (timeRemaining <= 0) return

        // Select threshold tag
        val thresholdPair = when {
            // The branches run from smallest to largest, so the tightest threshold wins. For
            // example, 7200 seconds left fails the 3600 check and picks 3h. More than 604800
            // seconds returns without a warning.
            timeRemaining <= 3600 -> "1h" to "⏳ До конца подписки UC VPN остался 1 час. Успейте продлить доступ или включите автопродление, чтобы VPN не отключился"
            timeRemaining <= 10800 -> "3h" to "⏳ До конца подписки UC VPN осталось 3 часа. Успейте продлить доступ или включите автопродление, чтобы VPN не отключился"
            timeRemaining <= 43200 -> "12h" to "⏳ До конца подписки UC VPN осталось 12 часов. Успейте продлить доступ или включите автопродление, чтобы VPN не отключился"
            timeRemaining <= 86400 -> "1d" to "⏳ До конца подписки UC VPN остался 1 день. Успейте продлить доступ или включите автопродление, чтобы VPN не отключился"
            timeRemaining <= 259200 -> "3d" to "⏳ До конца подписки UC VPN осталось 3 дн. Успейте продлить доступ или включите автопродление, чтобы VPN не отключился"
            timeRemaining <= 604800 -> "7d" to "⏳ До конца подписки UC VPN осталось 7 дн. Успейте продлить доступ или включите автопродление, чтобы VPN не отключился"
            else -> return
        }

        val (thresholdKey, messageText) = thresholdPair

        // Use joint key to avoid spamming if subEndTs hasn't changed
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Because subEndTs is part of the key, a renewal that moves the end date starts a fresh
        // set of flags for every threshold.
        val compoundKey = "notified_" + subEndTs + "_" + thresholdKey
        if (prefs.getBoolean(compoundKey, false)) return

        // Send notification
        try {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Уведомления о подписке",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Предупреждения об окончании срока действия подписки"
                enableVibration(true)
            }
            // Creating a channel whose ID already exists does not add a duplicate, so calling this
            // on every post is harmless.
            notificationManager.createNotificationChannel(channel)

            val intent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            val pendingIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.uc_logo)
                .setContentTitle("🛡️ Подписка UC VPN")
                .setContentText(messageText)
                .setStyle(NotificationCompat.BigTextStyle().bigText(messageText))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

            // The fixed ID makes each new warning replace the earlier one instead of stacking.
            notificationManager.notify(NOTIFICATION_ID, builder.build())
            // The flag is saved only after notify returns. If anything above throws, the flag
            // stays unset and the threshold can fire on a later call.
            prefs.edit().putBoolean(compoundKey, true).apply()
            Log.i(TAG, "Sent smart expiration notification: $thresholdKey")

        } catch (e: Exception) {
            Log.e(TAG, "Failed to send expiration notification", e)
        }
    }
}
