package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage
import fr.torrevo.ia.zenith.horizon.app.data.model.Role
import fr.torrevo.ia.zenith.horizon.app.data.model.StoredMessage

// Conversion ChatMessage ↔ StoredMessage (format de persistance)

/** Convertit un [ChatMessage] en [StoredMessage] pour la persistance. */
private fun ChatMessage.toStoredMessage() = StoredMessage(
    id = id,
    role = if (role == Role.USER) "user" else "assistant",
    text = text,
    reflexion = reflexion,
    emailBlocks = emailBlocks,
    imageUrl = imageUrl,
    usedWebSearch  = usedWebSearch,
    timestamp = timestamp
)

/** Reconstitue un [ChatMessage] à partir d'un [StoredMessage]. */
private fun StoredMessage.toChatMessage() = ChatMessage(
    id = id,
    role = if (role == "user") Role.USER else Role.ASSISTANT,
    text = text,
    reflexion = reflexion,
    emailBlocks = emailBlocks,
    imageUrl = imageUrl,
    isLoading = false,
    usedWebSearch = usedWebSearch,
    timestamp = timestamp
)

// Durée de cooldown après une surcharge serveur.
private const val SERVER_OVERLOAD_COOLDOWN_MS = 10_000L
