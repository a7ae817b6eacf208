/*
 * Draws the 14 dp close glyph for a notification host, with "Fermer" as its accessibility label.
 * It handles no clicks itself, so tapping belongs to the surrounding element.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components.notification

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun NotificationHostCloseIcon() {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "Fermer",
        modifier = Modifier.size(14.dp)
    )
}
