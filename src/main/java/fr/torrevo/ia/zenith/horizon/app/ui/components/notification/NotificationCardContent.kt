/*
 * Lays out one notification card's content from an AppNotification. Whether the card is visible
 * lives in the caller-owned visible state, which the close button sets to false.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components.notification

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Inside of a notification card: type icon, title, message, and a close button that hides it. */
@Composable
fun NotificationCardContent(notification: AppNotification, visible: MutableState<Boolean>) {
    // The end padding is smaller than the start padding, on the side where the close button sits.
    Row(Modifier.padding(start = 14.dp, top = 10.dp, bottom = 10.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // Both the icon and its tint come from the notification's type.
        Icon(
            imageVector = notification.type.icon(),
            contentDescription = null,
            tint = notification.type.color(),
            modifier = Modifier.size(22.dp)
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) lets the text column take the space left over, so the close button stays at
        // the end.
        Column(Modifier.weight(1f)) {
            Text(notification.title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            // A null message leaves a card with the title only.
            notification.message?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
        // Closing only hides the card; NotificationHost removes the entry when its timer ends.
        IconButton(onClick = { visible.value = false }, modifier = Modifier.size(32.dp)) {
            NotificationHostCloseIcon()
        }
    }
}
