package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

object DescriptionIcon {
    @Composable
    operator fun invoke() {
        // The tint stays MiaAccent whatever the enabled state, because LocalContentColor is never
        // consulted.
        Icon(Icons.Filled.Description, null, tint = MiaAccent)
    }
}
