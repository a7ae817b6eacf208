/*
 * Replaces the text with a fixed wait-before-resending notice, stops loading and flags the message
 * as an error.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage

internal val RetryLaterMessageUpdate: (ChatMessage) -> ChatMessage = {
    it.copy(
        text       = "Attends un instant avant de renvoyer un message 🐇",
        isLoading  = false,
        isError    = true,
    )
}
