package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

object SecurityIcon {
    @Composable
    operator fun invoke() {
        // The MiaAccent tint overrides LocalContentColor, so the surrounding content color never
        // changes this icon.
        Icon(Icons.Filled.Security, null, tint = MiaAccent)
    }
}
