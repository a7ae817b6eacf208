/*
 * Holds one immutable snapshot of the chat screen: messages, draft input, sending and
 * image-generation flags, error, pending image attachment, mode toggles and the details needed to
 * unlock a private conversation. Every field has a default, so a bare constructor call yields a
 * fresh state.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage
import java.util.UUID

/**
 * sessionId draws a new random UUID only when the constructor gets no value for it; copy() passes
 * the current value along, so the id stays fixed across updates.
 */
data class ChatUiState(
    val messages: List<ChatMessage> = emptyList(),
    val input: String = "",
    val isSending: Boolean = false,
    val isGeneratingImage: Boolean = false,
    val sessionId: String = UUID.randomUUID().toString(),
    val conversationId: String = "",
    val error: String? = null,
    val serverOverloaded: Boolean = false,
    val pendingImageBase64: String? = null,
    val pendingImageMime: String? = null,
    val imageGenMode: Boolean = false,
    val codaEnabled: Boolean = false,
    val incognito: Boolean = false,
    val pendingUnlockConversationId: String? = null,
    val pendingUnlockHash: String? = null,
    val pendingUnlockDeviceHash: String? = null,
    val currentConversationPrivate: Boolean = false,
    val currentConversationUnlocked: Boolean = true,
)
