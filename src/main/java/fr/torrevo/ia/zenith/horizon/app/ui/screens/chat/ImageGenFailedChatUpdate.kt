/*
 * Fixed transform for updateLastMessage that marks a message as a failed image generation,
 * stopping loading and setting the error text.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage

internal object ImageGenFailedChatUpdate : (ChatMessage) -> ChatMessage {
    override fun invoke(it: ChatMessage): ChatMessage = it.copy(
        isLoading = false,
        isError = true,
        text = "La génération d'image a échoué. Réessaie."
    )
}
