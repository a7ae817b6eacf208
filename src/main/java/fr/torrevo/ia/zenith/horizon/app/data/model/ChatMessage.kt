package fr.torrevo.ia.zenith.horizon.app.data.model

import fr.torrevo.ia.zenith.horizon.app.util.SpecialBlock
import java.util.UUID

/**
 * Each new instance gets a random id and creation time; copy() keeps both, so an edited copy is
 * still the same message.
 */
data class ChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val role: Role,
    var text: String,
    var reflexion: String? = null,
    var codeBlocks: List<CodeBlock> = emptyList(),
    var emailBlocks: List<String> = emptyList(),
    var imageUrl: String? = null,
    var isStreaming: Boolean = false,
    var isError: Boolean = false,
    var usedWebSearch: Boolean = false,
    var isSearchingWeb: Boolean = false,
    var isGeneratingImage: Boolean = false,
    val timestamp: Long = System.currentTimeMillis(),
    // Placeholder state until the reply (or its error) arrives.
    var isLoading: Boolean = false,
    var blocks: List<SpecialBlock> = emptyList(),
    var isGeneratingCode: Boolean = false,
    // Fresh replies are revealed with an animation; messages reloaded from history are not.
    var isAnimated: Boolean = false,
    var isReflexionAnimating: Boolean = false
)
