package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage

// -----------------------------------------------------------------------------
// Mutations appliquées au dernier ChatMessage (placeholder assistant) pour
// faire évoluer son état.
// -----------------------------------------------------------------------------
internal val MarkChatMessageThinking = fun(m: ChatMessage) = m.copy(isLoading = true, isStreaming = true)
