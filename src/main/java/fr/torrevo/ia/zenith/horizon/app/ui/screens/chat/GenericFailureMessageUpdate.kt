/*
 * Replaces the text with a fixed connection-failure notice, stops loading and flags the message as
 * an error.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage

internal val GenericFailureMessageUpdate: (ChatMessage) -> ChatMessage = {
    it.copy(
        text       = "Mia n'a pas pu répondre. Vérifie ta connexion et réessaie.",
        isLoading  = false,
        isError    = true,
    )
}
