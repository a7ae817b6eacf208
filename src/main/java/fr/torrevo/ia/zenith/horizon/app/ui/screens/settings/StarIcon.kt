/*
 * Draws the filled Star vector in MiaAccent.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

object StarIcon {
    @Composable
    operator fun invoke() {
        // The singleton holds no state, and its invoke operator makes StarIcon() read like a
        // composable call.
        Icon(Icons.Filled.Star, null, tint = MiaAccent)
    }
}
