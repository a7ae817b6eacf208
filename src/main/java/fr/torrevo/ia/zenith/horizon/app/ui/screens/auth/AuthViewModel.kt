/*
 * Holds the auth screen state in one StateFlow and runs each sign-in method through
 * AuthRepository. Every request first sets isLoading and clears error. On success it clears
 * isLoading and calls the caller's callback. On failure it stores the exception message, or a
 * French fallback when the message is null. Callers update email and password through the change
 * methods before calling sendPasswordlessEmail or submit, which read them from the state.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.auth

import android.app.Activity
import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fr.torrevo.ia.zenith.horizon.app.data.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(
    private val repository: AuthRepository = AuthRepository()
) : ViewModel() {
    /**
     * This is the only mutable copy of the state, and uiState exposes it read-only to the screen.
     */
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    fun onEmailChange(v: String) = _uiState.update { it.copy(email = v) }
    fun onPasswordChange(v: String) = _uiState.update { it.copy(password = v) }
    /**
     * Switching between sign-in and sign-up clears the error, so a message from the other mode is
     * not left on screen.
     */
    fun toggleMode() = _uiState.update { it.copy(isSignUp = !it.isSignUp, error = null) }

    fun sendPasswordlessEmail(onSent: () -> Unit) {
        val email = _uiState.value.email.trim()
        // Validation fails before isLoading is set, so a rejected address only shows the error and
        // never starts a request.
        if (email.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _uiState.update { it.copy(error = "Entre une adresse e-mail valide.") }
            return
        }

        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            repository.sendEmailLink(email).onSuccess {
                _uiState.update { it.copy(isLoading = false, emailLinkSent = true) }
                onSent()
            }.onFailure { e ->
                _uiState.update { it.copy(isLoading = false, error = e.message ?: "Impossible d'envoyer le lien.") }
            }
        }
    }

    fun completeEmailLink(email: String, link: String, onSuccess: (Boolean) -> Unit) {
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            repository.completeEmailLink(email, link).onSuccess { user ->
                val isFirstInstall = user.metadata?.let { it.creationTimestamp == it.lastSignInTimestamp } == true
                _uiState.update { it.copy(isLoading = false) }
                onSuccess(isFirstInstall)
            }.onFailure { error ->
                _uiState.update { it.copy(isLoading = false, error = error.message ?: "Lien e-mail invalide ou expiré.") }
            }
        }
    }

    fun submitMicrosoft(activity: Activity, onSuccess: (Boolean) -> Unit) {
        _uiState.update { it.copy(isLoading = true, error = null) }
        // Microsoft sign-in is not launched in viewModelScope. The result is handled whenever the
        // repository invokes this callback with it.
        repository.signInWithMicrosoft(activity) { result ->
            result.onSuccess { user ->
                val isFirst = user.metadata?.let { it.creationTimestamp == it.lastSignInTimestamp } == true
                _uiState.update { it.copy(isLoading = false) }
                onSuccess(isFirst)
            }.onFailure { e ->
                _uiState.update { it.copy(isLoading = false, error = e.message ?: "Connexion Microsoft impossible") }
            }
        }
    }

    fun submitGoogle(idToken: String, onSuccess: (Boolean) -> Unit) {
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            repository.signInWithGoogle(idToken).onSuccess { user ->
                val isFirst = user.metadata?.let { it.creationTimestamp == it.lastSignInTimestamp } == true
                _uiState.update { it.copy(isLoading = false) }
                onSuccess(isFirst)
            }.onFailure { e ->
                _uiState.update { it.copy(isLoading = false, error = e.message ?: "Connexion Google impossible") }
            }
        }
    }

    fun submit(onSuccess: (Boolean) -> Unit) {
        // The state is read once here, so edits made while the request runs do not change it.
        // onSuccess receives s.isSignUp: true after a sign-up, false after a sign-in, unlike the
        // timestamp check used by the other methods.
        val s = _uiState.value
        if (s.email.isBlank() || s.password.isBlank()) {
            _uiState.update { it.copy(error = "Merci de remplir tous les champs.") }
            return
        }
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            val result = if (s.isSignUp) repository.signUp(s.email, s.password)
                         else repository.signIn(s.email, s.password)
            result.onSuccess { user ->
                _uiState.update { it.copy(isLoading = false) }
                onSuccess(s.isSignUp)
            }.onFailure { e ->
                _uiState.update { it.copy(isLoading = false, error = e.message ?: "Erreur d'authentification") }
            }
        }
    }

    // Replaces the state with the result of applying the transform to the current value
    private fun MutableStateFlow<AuthUiState>.update(transform: (AuthUiState) -> AuthUiState) {
        value = transform(value)
    }
}
