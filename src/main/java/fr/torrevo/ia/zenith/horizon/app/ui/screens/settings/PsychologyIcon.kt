package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

object PsychologyIcon {
    @Composable
    operator fun invoke() {
        // This object is stateless, so every call draws the same filled Psychology vector in
        // MiaAccent.
        Icon(Icons.Filled.Psychology, null, tint = MiaAccent)
    }
}
