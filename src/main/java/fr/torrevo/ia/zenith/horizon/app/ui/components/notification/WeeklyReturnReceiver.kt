package fr.torrevo.ia.zenith.horizon.app.ui.components.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Target of NativeNotificationScheduler's weekly alarm, which posts the reminder; after a reboot it
 * sets the alarm again, since alarms do not survive one.
 */
class WeeklyReturnReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> NativeNotificationScheduler.rescheduleAfterBoot(context)
            NativeNotificationScheduler.ACTION_WEEKLY -> NativeNotificationScheduler.show(
                context,
                "Mia AI t'attend ✨",
                "Ça fait une semaine ! Reviens discuter avec Mia."
            )
        }
    }
}
