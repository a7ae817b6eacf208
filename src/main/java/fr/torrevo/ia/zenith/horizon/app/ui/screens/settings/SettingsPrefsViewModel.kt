/*
 * Mirrors the settings toggles held by PreferencesRepository and PerformancePreferences into
 * StateFlows for the settings screen, and writes changes back. At construction, init starts one
 * collector per persisted flow, and each collector copies every emitted value into its private
 * MutableStateFlow, which the public read-only views expose. Writes never touch the mirrored flows
 * directly: each toggle or setter launches a coroutine that persists a value, and the new state
 * appears only when the source flow emits it. All coroutines run in viewModelScope, so collectors
 * and pending writes are cancelled when the ViewModel is cleared.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fr.torrevo.ia.zenith.horizon.app.data.local.PerformancePreferences
import fr.torrevo.ia.zenith.horizon.app.data.local.PreferencesRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Tiny VM exposant les toggles Settings (contrôle parental, tri des conversations, performance). */
class SettingsPrefsViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Both stores are built from the Application context, and this class reads and writes settings
     * only through them.
     */
    private val prefs = PreferencesRepository(app)
    private val performance = PerformancePreferences(app)

    /**
     * Holds false until the repository's first emission, so a read right after construction may
     * not reflect the stored value.
     */
    private val _parentalControl = MutableStateFlow(false)
    val parentalControl: StateFlow<Boolean> = _parentalControl.asStateFlow()

    private val _sortConversations = MutableStateFlow(false)
    val sortConversations: StateFlow<Boolean> = _sortConversations.asStateFlow()

    // Performance toggles (observe PerformancePreferences).
    private val _animations = MutableStateFlow(true)
    /**
     * These start at true (false for reducedMotion and lowPower below) and are replaced once
     * PerformancePreferences emits.
     */
    val animations: StateFlow<Boolean> = _animations.asStateFlow()

    private val _reducedMotion = MutableStateFlow(false)
    val reducedMotion: StateFlow<Boolean> = _reducedMotion.asStateFlow()

    private val _lowPower = MutableStateFlow(false)
    val lowPower: StateFlow<Boolean> = _lowPower.asStateFlow()

    private val _haptics = MutableStateFlow(true)
    val haptics: StateFlow<Boolean> = _haptics.asStateFlow()

    private val _typewriter = MutableStateFlow(true)
    val typewriter: StateFlow<Boolean> = _typewriter.asStateFlow()

    private val _shimmer = MutableStateFlow(true)
    val shimmer: StateFlow<Boolean> = _shimmer.asStateFlow()

    private val _tabTransitions = MutableStateFlow(true)
    val tabTransitions: StateFlow<Boolean> = _tabTransitions.asStateFlow()

    private val _confetti = MutableStateFlow(true)
    val confetti: StateFlow<Boolean> = _confetti.asStateFlow()

    /**
     * Each collector gets its own coroutine because collect suspends until cancellation, so a
     * single coroutine would stop at the first collect and never reach the rest.
     */
    init {
        viewModelScope.launch {
            prefs.parentalControlEnabled.collect { v ->
                _parentalControl.value = v
            }
        }
        viewModelScope.launch {
            prefs.sortConversationsEnabled.collect { v ->
                _sortConversations.value = v
            }
        }
        viewModelScope.launch { performance.animations.collect { _animations.value = it } }
        viewModelScope.launch { performance.reducedMotion.collect { _reducedMotion.value = it } }
        viewModelScope.launch { performance.lowPower.collect { _lowPower.value = it } }
        viewModelScope.launch { performance.haptics.collect { _haptics.value = it } }
        viewModelScope.launch { performance.typewriter.collect { _typewriter.value = it } }
        viewModelScope.launch { performance.shimmer.collect { _shimmer.value = it } }
        viewModelScope.launch { performance.tabTransitions.collect { _tabTransitions.value = it } }
        viewModelScope.launch { performance.confetti.collect { _confetti.value = it } }
    }

    /**
     * Inverts the mirrored value, not the stored one: with parentalControl at true, this writes
     * false, and the StateFlow turns false only after the repository re-emits. The returned Job
     * lets callers await the write.
     */
    fun toggleParentalControl(): Job =
        viewModelScope.launch { prefs.setParentalControlEnabled(!_parentalControl.value) }

    fun toggleSortConversations(): Job =
        viewModelScope.launch { prefs.setSortConversationsEnabled(!_sortConversations.value) }

    /** Variante explicite : écrit la valeur fournie au lieu d'inverser l'état courant. */
    fun setSortConversations(enabled: Boolean): Job =
        viewModelScope.launch { prefs.setSortConversationsEnabled(enabled) }

    // Setters Performance — écriture directe.
    fun setAnimations(v: Boolean): Job = viewModelScope.launch { performance.setAnimations(v) }
    /**
     * Like setAnimations, these setters only persist, and the matching StateFlow follows through
     * its collector in init.
     */
    fun setReducedMotion(v: Boolean): Job = viewModelScope.launch { performance.setReducedMotion(v) }
    fun setLowPower(v: Boolean): Job = viewModelScope.launch { performance.setLowPower(v) }
    fun setHaptics(v: Boolean): Job = viewModelScope.launch { performance.setHaptics(v) }
    fun setTypewriter(v: Boolean): Job = viewModelScope.launch { performance.setTypewriter(v) }
    fun setShimmer(v: Boolean): Job = viewModelScope.launch { performance.setShimmer(v) }
    fun setTabTransitions(v: Boolean): Job = viewModelScope.launch { performance.setTabTransitions(v) }
    fun setConfetti(v: Boolean): Job = viewModelScope.launch { performance.setConfetti(v) }
}
