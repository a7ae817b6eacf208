/*
 * Holds the in-app notification queue as a StateFlow list that the UI collects. push appends a new
 * AppNotification, and dismiss removes one by id. Inside this object only dismiss ever removes
 * entries; durationMillis is simply carried on each entry for whatever displays it. The typed
 * helpers only pick the NotificationType and, for MAGIC, a longer duration. The extension
 * functions map each type to the icon and colour used to draw it.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components.notification

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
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

object NotificationCenter {
    private val _notifications =
        MutableStateFlow<List<AppNotification>>(emptyList())
    val notifications: StateFlow<List<AppNotification>> =
        _notifications.asStateFlow()

    fun push(
        title: String, message: String? = null,
        type: NotificationType = NotificationType.INFO,
        durationMillis: Long = 3500,
    ) {
        val notification = AppNotification(
            title = title, message = message,
            type = type, durationMillis = durationMillis
        )
        // update retries its compare-and-set, so concurrent pushes from different threads do not
        // lose entries. The new, longer list is unequal to the old one, so collectors always see
        // the change.
        _notifications.update { it + notification }
    }

    fun success(title: String, message: String? = null) =
        push(title, message, NotificationType.SUCCESS)

    fun error(title: String, message: String? = null) =
        push(title, message, NotificationType.ERROR)

    fun warning(title: String, message: String? = null) =
        push(title, message, NotificationType.WARNING)

    fun info(title: String, message: String? = null) =
        push(title, message, NotificationType.INFO)

    fun magic(title: String, message: String? = null) =
        push(title, message, NotificationType.MAGIC, durationMillis = 4500)

    fun dismiss(id: String) {
        // Removes every entry with this id. An unknown id leaves an equal list, and StateFlow then
        // emits nothing.
        _notifications.update { list -> list.filter { it.id != id } }
    }
}

fun NotificationType.icon(): ImageVector = when (this) {
    NotificationType.SUCCESS -> Icons.Filled.CheckCircle
    NotificationType.ERROR -> Icons.Filled.Error
    NotificationType.WARNING -> Icons.Filled.Warning
    NotificationType.INFO -> Icons.Filled.Info
    // MAGIC reuses the INFO icon, so it differs only by the colour from color().
    NotificationType.MAGIC -> Icons.Filled.Info
}

fun NotificationType.color(): Color = when (this) {
    NotificationType.SUCCESS -> MiaSuccess
    NotificationType.ERROR -> MiaDanger
    // WARNING is the only type given a fully opaque literal colour instead of a theme constant.
    NotificationType.WARNING -> Color(0xFFFFB020)
    NotificationType.INFO -> MiaAccent2
    NotificationType.MAGIC -> MiaAccent
}
