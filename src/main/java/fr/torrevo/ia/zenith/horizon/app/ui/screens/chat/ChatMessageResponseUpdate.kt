package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage
import fr.torrevo.ia.zenith.horizon.app.data.model.CodeBlock
import fr.torrevo.ia.zenith.horizon.app.util.ParsedMessage

/**
 * Final state for a reply: text becomes parsed.cleanText, and isLoading and isStreaming are both
 * cleared. isError and imageUrl are not touched.
 */
internal class ChatMessageResponseUpdate(
    private val parsed: ParsedMessage,
    private val reflexion: String?,
    private val codeBlocks: List<CodeBlock>,
    private val usedWebSearch: Boolean,
) : (ChatMessage) -> ChatMessage {
    override fun invoke(m: ChatMessage): ChatMessage = m.copy(
        text = parsed.cleanText,
        reflexion = reflexion,
        codeBlocks = codeBlocks,
        emailBlocks = parsed.emailBlocks,
        isLoading = false,
        isStreaming = false,
        usedWebSearch = usedWebSearch,
    )
}
