package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import fr.torrevo.ia.zenith.horizon.app.ui.theme.miaAccent

object DescriptionIcon {
    @Composable
    operator fun invoke() {
        // The tint stays miaAccent whatever the enabled state, because LocalContentColor is never
        // consulted.
        Icon(Icons.Filled.Description, null, tint = miaAccent)
    }
}
