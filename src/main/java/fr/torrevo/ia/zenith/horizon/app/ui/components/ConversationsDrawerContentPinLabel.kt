/*
 * Composable menu label that reads conversation.pinned and shows the unpin text when the
 * conversation is pinned and the pin text otherwise.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import fr.torrevo.ia.zenith.horizon.app.data.model.Conversation

internal class ConversationsDrawerContentPinLabel(private val conversation: Conversation) {
    @Composable
    operator fun invoke() {
        Text(if (conversation.pinned) "Désépingler" else "Épingler")
    }
}
