/*
 * Renders the filled Settings vector in MiaAccent from a stateless object, so every invocation
 * produces identical output.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

object SettingsIcon {
    @Composable
    operator fun invoke() {
        Icon(Icons.Filled.Settings, null, tint = MiaAccent)
    }
}
