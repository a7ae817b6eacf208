/*
 * Takes a password from the row and passes it, with the captured conversation's id, to the view
 * model's setPrivate call.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import fr.torrevo.ia.zenith.horizon.app.data.model.Conversation
import fr.torrevo.ia.zenith.horizon.app.ui.screens.history.HistoryViewModel

internal class SetPrivateConversationAction(
    private val viewModel: HistoryViewModel,
    private val conversation: Conversation,
) : (String) -> Unit {
    override fun invoke(password: String) {
        viewModel.setPrivate(conversation.id, password)
    }
}
