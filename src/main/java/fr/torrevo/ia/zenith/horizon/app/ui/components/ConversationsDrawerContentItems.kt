/*
 * Fills a lazy list with one drawer row per conversation, in the order of the given list. Each
 * row's callbacks are bound to that row's own conversation, and a privacy change goes straight to
 * the view model with the conversation id and the password.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.foundation.lazy.LazyListScope

import fr.torrevo.ia.zenith.horizon.app.data.model.Conversation
import fr.torrevo.ia.zenith.horizon.app.ui.screens.history.HistoryViewModel

internal class ConversationsDrawerContentItems(private val sorted: List<Conversation>, private val onOpenConversation: (Conversation) -> Unit, private val viewModel: HistoryViewModel) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.items(
            count = sorted.size,
            key = { idx -> ConversationIdKey(sorted[idx]) },
            contentType = { null }
        ) { idx ->
    val conv = sorted[idx]
        DrawerConversationRow(
        conversation = conv,
        onClick = OpenConversationAction(onOpenConversation, conv),
        onTogglePin = TogglePinConversationAction(viewModel, conv),
        onDelete = DeleteConversationAction(viewModel, conv),
        onSetPrivate = { password -> viewModel.setPrivate(conv.id, password) }
    )
    }
    }
}
