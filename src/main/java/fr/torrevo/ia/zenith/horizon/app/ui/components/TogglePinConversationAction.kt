/*
 * Asks the view model to toggle the pin of the captured conversation, passing the whole
 * conversation rather than only its id.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import fr.torrevo.ia.zenith.horizon.app.data.model.Conversation
import fr.torrevo.ia.zenith.horizon.app.ui.screens.history.HistoryViewModel

internal class TogglePinConversationAction(
    private val viewModel: HistoryViewModel,
    private val conversation: Conversation,
) : () -> Unit {
    override fun invoke() {
        viewModel.togglePin(conversation)
    }
}
