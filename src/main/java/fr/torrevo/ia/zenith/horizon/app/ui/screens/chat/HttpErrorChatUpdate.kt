/*
 * Transform for updateLastMessage that turns a message into a stopped error showing the HTTP
 * error's message. The result given must be an ApiResult.HttpError, because invoke casts it.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage
import fr.torrevo.ia.zenith.horizon.app.data.model.GenImageResponse
import fr.torrevo.ia.zenith.horizon.app.data.network.ApiResult

internal class HttpErrorChatUpdate(private val result: ApiResult<GenImageResponse>) :
    (ChatMessage) -> ChatMessage {
    override fun invoke(it: ChatMessage): ChatMessage = it.copy(
        isLoading = false,
        isError = true,
        text = (result as ApiResult.HttpError).message
    )
}
