/*
 * Draws the filled PrivacyTip vector tinted MiaAccent, with no content description, so it serves
 * as a purely decorative, unlabeled glyph.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

object PrivacyTipIcon {
    @Composable
    operator fun invoke() {
        Icon(Icons.Filled.PrivacyTip, null, tint = MiaAccent)
    }
}
