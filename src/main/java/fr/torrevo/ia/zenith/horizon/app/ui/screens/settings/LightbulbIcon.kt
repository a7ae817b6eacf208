/*
 * Shows the filled Lightbulb vector; because invoke takes no modifier, its size and placement come
 * from the enclosing layout and Icon defaults.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

object LightbulbIcon {
    @Composable
    operator fun invoke() {
        Icon(Icons.Filled.Lightbulb, null, tint = MiaAccent)
    }
}
