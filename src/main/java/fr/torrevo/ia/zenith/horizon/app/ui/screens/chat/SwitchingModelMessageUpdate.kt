package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage

/**
 * Keeps isLoading true and clears isError, since the switch is pending.
 */
internal val SwitchingModelMessageUpdate: (ChatMessage) -> ChatMessage = {
    it.copy(
        text       = "Une erreur est survenue avec Mia AI.\n\nDemande de switch en cours vers Groq Qwen…",
        isLoading  = true,
        isError    = false,
    )
}
