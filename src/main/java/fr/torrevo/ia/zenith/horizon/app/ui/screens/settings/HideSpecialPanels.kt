/*
 * Dismiss callback; writing false to the shared state recomposes whatever reads it, hiding the
 * special panels.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.runtime.MutableState

/** Ferme le panneau Panels Spéciaux. */
internal class HideSpecialPanels(
    private val showSpecialPanels: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSpecialPanels.value = false
    }
}
