package fr.torrevo.ia.zenith.horizon.app.ui.components.effects

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Event bus for confetti bursts. Call [burst] to trigger.
 *
 * Usage :
 *   - Render in host composable : `ConfettiCenter.trigger.collectAsState()` then `ConfettiBurst(it)`
 */
object ConfettiCenter {
    private val _trigger = MutableStateFlow(0)
    val trigger: StateFlow<Int> = _trigger.asStateFlow()

    /** Fire a confetti burst by incrementing the counter. */
    fun burst() {
        // Always a new value, since a StateFlow skips equal values; 0 stays reserved for no burst.
        _trigger.value = _trigger.value + 1
    }
}
