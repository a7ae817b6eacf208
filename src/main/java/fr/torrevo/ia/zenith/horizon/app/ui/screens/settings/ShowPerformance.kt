/*
 * Sets the shared flag true; composables reading that state recompose and display the performance
 * panel.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.runtime.MutableState

/** Ouvre le panneau Performance. */
internal class ShowPerformance(
    private val showPerformance: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPerformance.value = true
    }
}
