/*
 * Posts system notifications on the Mia AI channel and registers an inexact weekly alarm that
 * broadcasts ACTION_WEEKLY to WeeklyReturnReceiver. Both show and scheduleWeeklyReturn make sure
 * the channel exists, and return without effect when POST_NOTIFICATIONS is denied on Android 13 or
 * later. The alarm uses a fixed request code, so rescheduling replaces it instead of adding
 * another; rescheduleAfterBoot reruns that same path.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components.notification

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import fr.torrevo.ia.zenith.horizon.app.R

/** Notifications + rappel hebdomadaire via AlarmManager. */
object NativeNotificationScheduler {

    const val CHANNEL_ID = "mia_ai_general"
    const val ACTION_WEEKLY = "fr.torrevo.ia.zenith.horizon.app.WEEKLY_RETURN"
    private const val REQUEST_CODE = 0x303
    private const val PREFS = "mia_native"
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. It serves as both the first delay and the repeat
     * interval.
     */
    private const val WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000

    fun createChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Mia AI",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply { description = "Notifications de Mia AI" }
        // Creating a channel that already exists only updates its name and description, so callers
        // can run this before every post.
        manager.createNotificationChannel(channel)
    }

    fun show(context: Context, title: String, text: String) {
        // From Android 13 posting needs the runtime permission; without it the call quietly drops
        // the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        createChannel(context)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_mia_logo)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        // The modulo keeps the value below Int.MAX_VALUE before toInt. Each call therefore gets a
        // fresh id, so a new notification sits beside earlier ones instead of replacing one with
        // the same id.
        val id = (System.nanoTime() % Int.MAX_VALUE).toInt()
        context.getSystemService(NotificationManager::class.java)!!.notify(id, notification)
    }

    fun scheduleWeeklyReturn(context: Context) {
        createChannel(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        val alarmManager = context.getSystemService(AlarmManager::class.java)!!
        val intent = Intent(context, WeeklyReturnReceiver::class.java).setAction(ACTION_WEEKLY)
        // The fixed request code plus an intent with the same component and action yields the same
        // PendingIntent each time. FLAG_UPDATE_CURRENT refreshes its extras, and the mutability
        // flag is mandatory from Android 12.
        val pending = PendingIntent.getBroadcast(
            context,
            REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Clears any alarm already held by this PendingIntent, so repeated calls leave exactly one
        // weekly alarm.
        alarmManager.cancel(pending)
        // Rappel hebdomadaire inexact, premier déclenchement dans une semaine
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + WEEK_MILLIS,
            WEEK_MILLIS,
            pending
        )

        // Records when the alarm was last set. This is skipped when the permission check returns
        // early.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putLong("scheduled_at", System.currentTimeMillis()).apply()
    }

    /**
     * AlarmManager alarms are cleared on reboot, so the whole scheduling path runs again,
     * including the permission check.
     */
    fun rescheduleAfterBoot(context: Context) = scheduleWeeklyReturn(context)
}
