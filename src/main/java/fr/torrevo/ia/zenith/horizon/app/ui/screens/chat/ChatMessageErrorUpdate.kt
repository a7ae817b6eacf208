/*
 * Turns a message into a failed one that shows the response's error, or empty text if the error is
 * null. Other fields carry over through copy.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage
import fr.torrevo.ia.zenith.horizon.app.data.model.ChatResponse

internal class ChatMessageErrorUpdate(private val response: ChatResponse) : (ChatMessage) -> ChatMessage {
    override fun invoke(m: ChatMessage): ChatMessage = m.copy(
        text = response.error.orEmpty(),
        isLoading = false,
        isError = true,
    )
}
