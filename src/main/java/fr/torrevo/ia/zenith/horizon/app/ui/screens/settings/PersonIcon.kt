/*
 * Paints the filled Person vector in MiaAccent.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

object PersonIcon {
    @Composable
    operator fun invoke() {
        // The explicit tint overrides LocalContentColor, so the parent's content color never
        // changes this icon.
        Icon(Icons.Filled.Person, null, tint = MiaAccent)
    }
}
