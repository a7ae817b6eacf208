/*
 * Draws a chat screen's top bar as one full-width row: a menu button on the left, a centred
 * clickable title that opens options, and a lock button on the right. The composable keeps no
 * state of its own. Every tap goes to the caller's lambdas, and the lock icon's look is worked out
 * again from the boolean parameters on each recomposition.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

/**
 * With the defaults, privateConversation is false, so the right-hand icon follows only incognito;
 * privateUnlocked matters only once privateConversation is true.
 */
@Composable
fun ChatTopBar(
    onOpenMenu: () -> Unit,
    onOpenOptions: () -> Unit,
    incognito: Boolean,
    onToggleIncognito: () -> Unit,
    privateConversation: Boolean = false,
    privateUnlocked: Boolean = true
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        IconButton(onClick = onOpenMenu) { Icon(Icons.Filled.Menu, contentDescription = "Historique") }

        // weight(1f) lets this box take all the width left between the two icon buttons, and
        // centring inside it keeps the title in the middle of the bar.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // The transparent Surface turns the title into a rounded tap target, 150 to 210 dp
            // wide, without painting a background.
            Surface(
                onClick = onOpenOptions,
                modifier = Modifier.widthIn(min = 150.dp, max = 210.dp),
                shape = RoundedCornerShape(30.dp),
                color = Color.Transparent
            ) { Text("Mia AI", modifier = Modifier.padding(vertical = 8.dp), textAlign = TextAlign.Center, fontWeight = FontWeight.SemiBold) }
        }

        // The click always calls onToggleIncognito, even while the icon is showing the private
        // conversation's lock state instead of incognito.
        IconButton(onClick = onToggleIncognito) {
            val icon: ImageVector
            val description: String
            val color: Color

            // A private conversation overrides the incognito display: privateConversation=true,
            // privateUnlocked=false, incognito=true still shows a closed, dimmed lock.
            if (privateConversation) {
                icon = if (privateUnlocked) Icons.Filled.LockOpen else Icons.Filled.Lock
                description = if (privateUnlocked) "Conversation privée déverrouillée" else "Conversation privée verrouillée"
                color = if (privateUnlocked) MiaAccent else MaterialTheme.colorScheme.onSurface.copy(alpha = .65f)
            } else {
                icon = if (incognito) Icons.Filled.LockOpen else Icons.Filled.Lock
                description = if (incognito) "Mode sans stockage activé" else "Mode sans stockage désactivé"
                // The open state uses the accent colour, and the closed state uses onSurface at
                // 65% alpha.
                color = if (incognito) MiaAccent else MaterialTheme.colorScheme.onSurface.copy(alpha = .65f)
            }

            Icon(imageVector = icon, contentDescription = description, tint = color)
        }
    }
}
