/*
 * Adapts one lazy-list slot to a MessageBubble: it fetches the item by index, passes the URL and
 * coda callbacks through, forwards picked questions to the view model's input, and hands over a
 * completion action that marks this message as typed in the shared alreadyTyped map.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage

// Renders the chat message at the given index of the lazy list.
class ChatItemContent(
    private val items: List<Any?>,
    private val onOpenCoda: () -> Unit,
    private val alreadyTyped: SnapshotStateMap<String, Boolean>,
    private val onOpenUrl: (String) -> Unit,
    private val viewModel: ChatViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every element of items must be a ChatMessage, since a null or other type makes this cast
        // throw.
        val msg = items.get(index) as ChatMessage

        MessageBubble(
            message = msg,
            onOpenCoda = onOpenCoda,
            onPickQuestion = InputSelectionHandler(viewModel),
            alreadyTyped = alreadyTyped,
            onTypingDone = MarkAsTypedAction(alreadyTyped, msg),
            onOpenUrl = onOpenUrl
        )
    }
}
