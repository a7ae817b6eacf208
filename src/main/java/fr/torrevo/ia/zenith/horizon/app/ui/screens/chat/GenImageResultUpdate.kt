/*
 * Completes an image-generation message: the image goes into imageUrl, a null resolvedCaption
 * leaves empty text, and isLoading is cleared while isError and isStreaming stay untouched.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage
import fr.torrevo.ia.zenith.horizon.app.data.model.GenImageResponse

internal class GenImageResultUpdate(
    private val response: GenImageResponse,
    private val image: String,
) : (ChatMessage) -> ChatMessage {
    override fun invoke(m: ChatMessage): ChatMessage = m.copy(
        text        = response.resolvedCaption ?: "",
        imageUrl    = image,
        isLoading   = false,
    )
}
