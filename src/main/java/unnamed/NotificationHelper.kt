/*
 * Posts the two reward reminders through one shared path. Each public method passes its preference
 * switch key, fixed notification id and string resources to send(). send() checks the switch,
 * which counts as on when never set, makes sure the channel exists and posts an auto-cancelling
 * notification that fires the caller's PendingIntent.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.jalmetro.call.R

/**
 * The check-in and roulette reminders. Each is posted only while its switch in Settings is on.
 */
object NotificationHelper {
    private const val CHANNEL_ID = "rewards"
    /**
     * Distinct ids let both reminders show at once. Posting the same one again replaces the
     * earlier notification.
     */
    private const val CHECK_IN_ID = 14
    private const val ROULETTE_ID = 15

    fun sendCheckInNotification(pendingIntent: PendingIntent) {
        send("daily_check_in_notification_switch", CHECK_IN_ID, R.string.notification_check_in_title,
            R.string.notification_check_in_text, pendingIntent)
    }

    fun sendRouletteNotification(pendingIntent: PendingIntent) {
        send("spin_wheel_notification_switch", ROULETTE_ID, R.string.notification_roulette_title,
            R.string.notification_roulette_text, pendingIntent)
    }

    private fun send(switchKey: String, id: Int, title: Int, text: Int, pendingIntent: PendingIntent) {
        if (!PreferenceUtils.getInstance("user_info").getBoolean(switchKey, true)) {
            LogUtils.d("notification $id is switched off")
            return
        }
        val context = AppContextHolder.getContext()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O. Creating a channel whose id already exists only
        // updates it, so this runs on every send.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(title))
            .setContentText(context.getString(text))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        manager.notify(id, notification)
    }
}
