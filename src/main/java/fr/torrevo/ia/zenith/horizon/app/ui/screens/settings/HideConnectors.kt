/*
 * Dismiss callback: clearing the shared flag hides the connectors panel wherever that state is
 * read.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.runtime.MutableState

/** Ferme le panneau Connecteurs. */
internal class HideConnectors(
    private val showConnectors: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showConnectors.value = false
    }
}
