/*
 * String callback that forwards each given text unchanged to viewModel.onInputChange.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

class InputSelectionHandler(
    private val viewModel: ChatViewModel
) : (String) -> Unit {
    override fun invoke(p1: String) {
        viewModel.onInputChange(p1)
    }
}
