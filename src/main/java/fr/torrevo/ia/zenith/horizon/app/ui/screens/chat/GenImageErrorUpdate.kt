/*
 * Fails an image-generation message, using the response's error as its text. Only a null error
 * falls back to a fixed hint suggesting a different description.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage
import fr.torrevo.ia.zenith.horizon.app.data.model.GenImageResponse

internal class GenImageErrorUpdate(private val response: GenImageResponse) : (ChatMessage) -> ChatMessage {
    override fun invoke(m: ChatMessage): ChatMessage = m.copy(
        text = response.error ?: "Mia n'a pas pu générer d'image 🎨. Réessaie avec une description différente.",
        isLoading = false,
        isError = true,
    )
}
