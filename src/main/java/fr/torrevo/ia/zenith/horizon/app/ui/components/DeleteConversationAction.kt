/*
 * Function object that, when invoked with no arguments, asks the history view model to delete the
 * captured conversation by its id.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import fr.torrevo.ia.zenith.horizon.app.data.model.Conversation
import fr.torrevo.ia.zenith.horizon.app.ui.screens.history.HistoryViewModel

internal class DeleteConversationAction(
    private val viewModel: HistoryViewModel,
    private val conversation: Conversation,
) : () -> Unit {
    override fun invoke() {
        viewModel.delete(conversation.id)
    }
}
