package fr.torrevo.ia.zenith.horizon.app.ui.screens.idea

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * "Idée Claude" in Settings ("Proposer une amélioration"): the same idea form with its own
 * IdeaViewModel instance (own key), so its text and state stay apart from IdeaScreen's.
 */
@Composable
fun IdeeClaudeScreen() {
    IdeaForm(
        viewModel = viewModel(key = "idee_claude"),
        title = "Idée Claude",
        subtitle = "Propose une amélioration pour Mia AI."
    )
}
