/*
 * Keeps the profile screen's state in a flow that the screen observes. A refresh first sets the
 * email at once. Then, only when a user is signed in, it fetches the profile and the plan in a
 * coroutine and writes both in one copy.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.firebase.auth.FirebaseAuth

import fr.torrevo.ia.zenith.horizon.app.data.repository.UserRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.time.LocalDate

class ProfilViewModel(
    private val userRepository: UserRepository = UserRepository()
) : ViewModel() {
    private val _uiState = MutableStateFlow(ProfilUiState())
    val uiState: StateFlow<ProfilUiState> = _uiState.asStateFlow()

    init { refresh() }

    /** Loads the profile; called again each time the tab is shown, as the view model outlives it. */
    fun refresh() {
        val user = FirebaseAuth.getInstance().currentUser
        // Without a signed-in user the email becomes empty, while plan, count and ban keep their
        // earlier values.
        _uiState.value = _uiState.value.copy(email = user?.email.orEmpty())

        user?.let { currentUser ->
            viewModelScope.launch {
                // Failures while loading the profile are ignored; the state keeps its defaults.
                runCatching {
                    val profile = userRepository.getProfile(currentUser.uid)
                    val plan = userRepository.getPlan(currentUser.uid)
                    // The count shows only if its stored date equals today's ISO date, so 5
                    // messages stored under yesterday read as 0.
                    _uiState.value = _uiState.value.copy(
                        plan = plan,
                        messagesUsedToday = profile?.takeIf { it.messagesUsageDate == LocalDate.now().toString() }?.messagesUsedToday ?: 0,
                        banned = profile?.banned == true
                    )
                }
            }
        }
    }
}
