/*
 * Ends a message as an error. Blank or whitespace-only text becomes a fixed overload notice. Any
 * other text is kept but is still flagged isError.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage

internal class EmptyReplyFallback(private val clean: String) : (ChatMessage) -> ChatMessage {
    override fun invoke(m: ChatMessage): ChatMessage = m.copy(
        text = clean.ifBlank {
            "Le serveur de Mia est actuellement surchargé. Réessaie dans quelques instants. ⚡"
        },
        isLoading  = false,
        isError    = true,
    )
}
