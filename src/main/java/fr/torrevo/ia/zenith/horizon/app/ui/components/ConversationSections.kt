/*
 * Fills a lazy list with grouped conversations. For each labelled section, in list order, it emits
 * one header item and then one row per conversation. Each row's open, delete, pin and private
 * actions are bound to that row's conversation. It runs when invoked with the list's scope.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.data.model.Conversation
import fr.torrevo.ia.zenith.horizon.app.ui.screens.history.HistoryViewModel
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

internal class ConversationSections(
    private val sections: List<Pair<String, List<Conversation>>>,
    private val onOpenConversation: (Conversation) -> Unit,
    private val viewModel: HistoryViewModel,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        for ((label, items) in sections) {
            // The prefix keeps header keys apart from conversation-id keys. Two sections with the
            // same label would produce duplicate keys, which Compose rejects.
            scope.item(key = "header_$label") {
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelSmall,
                    color = MiaAccent,
                    modifier = Modifier.padding(top = 10.dp, bottom = 4.dp)
                )
            }
            // Keying rows by conversation id lets row state follow a conversation when sections
            // are reordered or refreshed.
            scope.items(items.size, key = { ConversationIdKey(items[it]) }) { index ->
                val conversation = items[index]
                // The open action is kept across recompositions while the callback and conversation stay the same.
                val onClick = remember(onOpenConversation, conversation) {
                    OpenConversationAction(onOpenConversation, conversation)
                }
                // Unlike onClick, the delete, pin and private actions are rebuilt on every
                // recomposition of the row.
                DrawerConversationRow(
                    conversation = conversation,
                    onClick = onClick,
                    onDelete = DeleteConversationAction(viewModel, conversation),
                    onTogglePin = TogglePinConversationAction(viewModel, conversation),
                    onSetPrivate = SetPrivateConversationAction(viewModel, conversation)
                )
            }
        }
    }
}
