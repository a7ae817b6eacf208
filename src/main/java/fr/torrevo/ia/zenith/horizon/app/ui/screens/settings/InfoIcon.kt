/*
 * Renders the filled Info vector in MiaAccent through a parameterless invoke.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

object InfoIcon {
    @Composable
    operator fun invoke() {
        // A null content description keeps the icon decorative, so accessibility services skip it.
        Icon(Icons.Filled.Info, null, tint = MiaAccent)
    }
}
