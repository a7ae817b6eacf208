/*
 * Shows hint text asking for an image description when imageGenMode is set, and a message to Mia
 * otherwise.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class ImageGenPlaceholder(
    private val imageGenMode: Boolean
) {
    @Composable
    operator fun invoke() {
        Text(
            text = if (imageGenMode) "Décris l'image à générer…" else "Écris à Mia…"
        )
    }
}
