/*
 * Replaces the text with a fixed short failure notice asking to retry, stops loading and flags an
 * error.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage

internal val SendFailureMessageUpdate: (ChatMessage) -> ChatMessage = {
    it.copy(
        text       = "Mia n'a pas pu répondre. Réessaie.",
        isLoading  = false,
        isError    = true,
    )
}
