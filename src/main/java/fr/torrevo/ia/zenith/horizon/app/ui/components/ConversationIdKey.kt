/*
 * Maps a conversation to its id, which serves as the stable key for its row in a lazy list.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import fr.torrevo.ia.zenith.horizon.app.data.model.Conversation

internal object ConversationIdKey : (Conversation) -> Any {
    override fun invoke(conversation: Conversation): Any {
        return conversation.id
    }
}
