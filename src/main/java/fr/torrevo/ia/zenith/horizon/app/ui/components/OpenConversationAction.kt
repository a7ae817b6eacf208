/*
 * Binds one conversation to an open callback so that a row can trigger it with no arguments.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import fr.torrevo.ia.zenith.horizon.app.data.model.Conversation

internal class OpenConversationAction(
    private val onOpenConversation: (Conversation) -> Unit,
    private val conversation: Conversation,
) : () -> Unit {
    override fun invoke() {
        onOpenConversation(conversation)
    }
}
