/*
 * Replaces the text with a fixed notice to wait before another image generation, ends loading and
 * flags an error.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage

internal val ImageGenRetryLaterUpdate: (ChatMessage) -> ChatMessage = {
    it.copy(
        text       = "Attends un instant avant de relancer une génération 🐇",
        isLoading  = false,
        isError    = true,
    )
}
