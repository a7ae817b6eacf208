/*
 * Copies the HTTP error's message into the message text and marks the message as failed.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage
import fr.torrevo.ia.zenith.horizon.app.data.model.ChatResponse
import fr.torrevo.ia.zenith.horizon.app.data.network.ApiResult

internal class HttpErrorMessageUpdate(private val result: ApiResult<ChatResponse>) : (ChatMessage) -> ChatMessage {
    /**
     * The result must be ApiResult.HttpError. Any other subtype makes this cast throw
     * ClassCastException.
     */
    override fun invoke(m: ChatMessage): ChatMessage = m.copy(
        text = (result as ApiResult.HttpError).message,
        isLoading = false,
        isError = true,
    )
}
