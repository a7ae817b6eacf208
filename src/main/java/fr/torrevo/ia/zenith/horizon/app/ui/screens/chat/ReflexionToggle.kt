/*
 * Callback that flips the boolean held in state on each call.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import androidx.compose.runtime.MutableState

class ReflexionToggle(
    private val state: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        state.value = !state.value
    }
}
