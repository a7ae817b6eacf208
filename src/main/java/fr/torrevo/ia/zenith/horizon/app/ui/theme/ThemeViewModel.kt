/*
 * Mirrors the stored dark-mode preference into a StateFlow for the UI and writes a flipped value
 * back to preferences on toggle.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.theme

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fr.torrevo.ia.zenith.horizon.app.data.local.PreferencesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Exposes the dark/light preference to the whole app. Read on startup, written
 * when the user toggles.
 */
class ThemeViewModel(app: Application) : AndroidViewModel(app) {
    private val prefs = PreferencesRepository(app)

    /**
     * Starts true, so dark is shown until the first stored value arrives.
     */
    private val _darkTheme = MutableStateFlow(true)
    val darkTheme: StateFlow<Boolean> = _darkTheme.asStateFlow()

    init {
        // This collector is the only writer of _darkTheme; it runs until viewModelScope is
        // cancelled.
        viewModelScope.launch { prefs.darkTheme.collect { _darkTheme.value = it } }
    }

    fun toggle() {
        // Stores the inverse of the last collected value; the UI changes only through the
        // collector above.
        viewModelScope.launch { prefs.setDarkTheme(!_darkTheme.value) }
    }
}
