/*
 * Supplies fixed pieces of chat screen UI (three status banners, small action icons and an
 * "Ouvrir" label) as composable lambdas held in vals, so callers hand the same lambda instance to
 * slot parameters. Each lambda reads MaterialTheme only when it is composed, so theme-based colors
 * follow whatever theme surrounds the slot. Nothing here holds state, and the members can be used
 * in any order.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent2

/**
 * Composables lambda de ChatScreen conservés en singletons, pour ne pas
 * être recréés à chaque recomposition.
 */
internal object ChatScreenSlots {

    // Bandeau de surcharge serveur
    internal val serverOverloadBanner: @Composable () -> Unit = {
        Text(
            text = "⚡ Surcharge serveur — réessaie dans quelques secondes",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.labelSmall
        )
    }

    // Bandeau du mode incognito
    internal val incognitoBanner: @Composable () -> Unit = {
        Text(text = "Mode Incognito activé · aucun historique enregistré", modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), color = MiaAccent, style = MaterialTheme.typography.labelSmall)
    }

    // Bandeau du contrôle parental
    internal val parentalControlBanner: @Composable () -> Unit = {
        Text(text = "🔒 Contrôle Parental activé", modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), color = MiaAccent, style = MaterialTheme.typography.labelSmall)
    }

    /**
     * The 15 dp size and onSurface tint at 50% alpha match readAloudIcon, so changing one alone
     * makes the two message actions look different.
     */
    internal val copyIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.ContentCopy, contentDescription = "Copier", modifier = Modifier.size(15.dp), tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
    }

    /**
     * Shares size and tint with copyIcon, and its tint is computed at composition from the current
     * color scheme.
     */
    internal val readAloudIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.VolumeUp, contentDescription = "Lire à voix haute", modifier = Modifier.size(15.dp), tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
    }

    /**
     * A null contentDescription marks the icon as decorative, so screen readers announce nothing
     * for it and the surrounding control must carry the meaning.
     */
    internal val expandIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.ExpandMore, contentDescription = null)
    }

    /**
     * With no tint given, Icon uses LocalContentColor, so the color comes from the element that
     * places this slot.
     */
    internal val removeImageIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "Retirer l'image", modifier = Modifier.size(16.dp))
    }

    /**
     * The RowScope receiver means it fits only slots that expect RowScope content.
     */
    internal val openCodaLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Ouvrir", color = MiaAccent2)
    }

    /**
     * The attach-image icon takes the MiaAccent2 tint, like the "Ouvrir" label.
     */
    internal val attachImageIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Image, contentDescription = "Joindre une image", tint = MiaAccent2)
    }
}
