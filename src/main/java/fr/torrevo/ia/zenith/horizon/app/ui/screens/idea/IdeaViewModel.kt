/*
 * Drives the idea form: onTextChange stores raw input, and submit sends the trimmed text through
 * the repository in a coroutine, holding isSending true until a notification reports success
 * (submitted set) or failure.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.idea

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fr.torrevo.ia.zenith.horizon.app.data.repository.IdeaRepository
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NotificationCenter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class IdeaViewModel(
    private val repository: IdeaRepository = IdeaRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(IdeaUiState())
    val uiState: StateFlow<IdeaUiState> = _uiState.asStateFlow()

    fun onTextChange(value: String) = _uiState.update { it.copy(text = value) }

    fun submit() {
        val current = _uiState.value
        val text = current.text.trim()
        // Whitespace-only input such as "   " sends nothing; "  idea " sends "idea" while the
        // stored text keeps its spaces.
        if (text.isEmpty()) return
        _uiState.update { it.copy(isSending = true) }

        viewModelScope.launch {
            try {
                repository.submitIdea(text)
                NotificationCenter.success("Idée envoyée 💡", "Merci pour ta contribution !")
                _uiState.update { it.copy(isSending = false, submitted = true) }
            } catch (e: Exception) {
                NotificationCenter.error("Envoi impossible", "Vérifie ta connexion et réessaie.")
                // On failure, submitted stays false and the text stays intact, so the user can
                // retry.
                _uiState.update { it.copy(isSending = false) }
            }
        }
    }

    // Replaces the current state with the transformed one.
    private fun MutableStateFlow<IdeaUiState>.update(transform: (IdeaUiState) -> IdeaUiState) {
        // This private extension is a plain read then assignment, and every update call in this
        // class uses it.
        value = transform(value)
    }
}
