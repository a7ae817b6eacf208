/*
 * Sets the shared flag true, so composables reading it recompose and display connectors.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.runtime.MutableState

/** Ouvre le panneau Connecteurs. */
internal class ShowConnectors(
    private val showConnectors: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showConnectors.value = true
    }
}
