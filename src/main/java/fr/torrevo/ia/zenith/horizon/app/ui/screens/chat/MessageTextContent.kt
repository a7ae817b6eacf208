/*
 * Renders a message's text with RichMessageText, using the theme's error color for error messages
 * and messageTextColor() otherwise, and sending link clicks to onOpenUrl.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage
import fr.torrevo.ia.zenith.horizon.app.ui.components.RichMessageText

class MessageTextContent(
    private val msg: ChatMessage,
    private val onOpenUrl: (String) -> Unit
) {
    @Composable
    operator fun invoke() {
        RichMessageText(
            text = msg.text,
            color = if (msg.isError) MaterialTheme.colorScheme.error else messageTextColor(),
            onUrlClick = onOpenUrl
        )
    }
}
