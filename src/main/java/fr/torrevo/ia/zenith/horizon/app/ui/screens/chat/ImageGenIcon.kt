/*
 * Draws the sparkle icon for image generation, tinted MiaAccent when imageGenMode is set and
 * MiaAccent2 at half opacity otherwise.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent2

class ImageGenIcon(
    private val imageGenMode: Boolean
) {
    @Composable
    operator fun invoke() {
        // The content description never changes, so only the tint signals the mode.
        Icon(
            imageVector = Icons.Filled.AutoAwesome,
            contentDescription = "Générer une image",
            tint = if (imageGenMode) MiaAccent else MiaAccent2.copy(alpha = 0.5f)
        )
    }
}
