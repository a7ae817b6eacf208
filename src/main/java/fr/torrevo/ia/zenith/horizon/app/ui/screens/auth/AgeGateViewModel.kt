/*
 * Collects a birth date as three digit-only fields, checks it locally, then saves it through the
 * user repository and calls either the allowed or the banned callback. Field edits and submit each
 * replace the single uiState value. The repository call runs in viewModelScope, with isLoading set
 * until it returns or throws.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import fr.torrevo.ia.zenith.horizon.app.data.repository.UserRepository
import java.time.Year
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AgeGateViewModel(
    private val userRepository: UserRepository = UserRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(AgeGateUiState())
    val uiState: StateFlow<AgeGateUiState> = _uiState.asStateFlow()

    /** Mise à jour des champs avec validation basique (chiffres uniquement). */
    fun onDayChange(v: String) {
        // Rejected input leaves state unchanged, so "1a" or "123" is ignored, while an empty
        // string passes and lets the field be cleared.
        if (v.length <= 2 && v.all { it.isDigit() }) _uiState.value = _uiState.value.copy(day = v)
    }

    fun onMonthChange(v: String) {
        if (v.length <= 2 && v.all { it.isDigit() }) _uiState.value = _uiState.value.copy(month = v)
    }

    fun onYearChange(v: String) {
        if (v.length <= 4 && v.all { it.isDigit() }) _uiState.value = _uiState.value.copy(year = v)
    }

    /** Sauvegarde la date de naissance et bascule l'accès selon le résultat de la vérification de bannissement. */
    fun submit(
        onAllowed: () -> Unit,
        onBanned: () -> Unit
    ) {
        val s = _uiState.value
        val day = s.day.toIntOrNull()
        val month = s.month.toIntOrNull()
        val year = s.year.toIntOrNull()

        // Range checks only: day 31 with month 2 passes here, and any exception from the
        // repository shows the second error message instead.
        if (day == null || month == null || year == null ||
            day !in 1..31 || month !in 1..12 || year < 1900 || year > Year.now().value
        ) {
            _uiState.value = s.copy(error = "Merci d'indiquer une date de naissance valide.")
            return
        }

        // With no signed-in user, submit returns silently: no loading flag, no error and no
        // callback.
        val user = FirebaseAuth.getInstance().currentUser ?: return
        _uiState.value = s.copy(isLoading = true, error = null)

        viewModelScope.launch {
            try {
                val profile = userRepository.saveBirthDateAndCheckBan(
                    user.uid,
                    user.email.orEmpty(),
                    day,
                    month,
                    year
                )
                // Reads the current value rather than s, so edits made during the call are kept.
                _uiState.value = _uiState.value.copy(isLoading = false)

                if (profile.banned) onBanned() else onAllowed()
            } catch (_: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "Date invalide, vérifie le jour/mois/année."
                )
            }
        }
    }
}
