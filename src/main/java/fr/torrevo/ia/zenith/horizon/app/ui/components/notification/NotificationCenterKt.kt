@file:JvmName("NotificationCenterKt")

package fr.torrevo.ia.zenith.horizon.app.ui.components.notification

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent2
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaDanger
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaSuccess

/**
 * MAGIC has no icon of its own and reuses Info. The exhaustive when forces a branch for every
 * added type.
 */
fun NotificationType.icon(): ImageVector = when (this) {
    NotificationType.SUCCESS -> Icons.Filled.CheckCircle
    NotificationType.ERROR -> Icons.Filled.Error
    NotificationType.WARNING -> Icons.Filled.Warning
    NotificationType.INFO -> Icons.Filled.Info
    NotificationType.MAGIC -> Icons.Filled.Info
}

fun NotificationType.color(): Color = when (this) {
    NotificationType.SUCCESS -> MiaSuccess
    NotificationType.ERROR -> MiaDanger
    // WARNING uses a literal color rather than a theme constant, so theme changes do not affect
    // it.
    NotificationType.WARNING -> Color(0xFFFFB020)
    NotificationType.INFO -> MiaAccent2
    NotificationType.MAGIC -> MiaAccent
}
