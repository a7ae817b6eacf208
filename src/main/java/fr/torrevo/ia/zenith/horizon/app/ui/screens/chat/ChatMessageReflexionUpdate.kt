package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage

/**
 * Replaces reflexion, null included, and keeps isLoading true; streaming state stays untouched.
 */
internal class ChatMessageReflexionUpdate(private val reflexion: String?) : (ChatMessage) -> ChatMessage {
    override fun invoke(m: ChatMessage): ChatMessage =
        m.copy(reflexion = reflexion, isLoading = true)
}
