/*
 * Draws the filled Gavel vector tinted MiaAccent; the operator invoke lets callers write
 * GavelIcon() as though it were a composable function.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

object GavelIcon {
    @Composable
    operator fun invoke() {
        Icon(Icons.Filled.Gavel, null, tint = MiaAccent)
    }
}
