/*
 * Sets the shared flag true; HideSpecialPanels clears the same state, and readers recompose on
 * each change.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.runtime.MutableState

/** Ouvre le panneau Panels Spéciaux. */
internal class ShowSpecialPanels(
    private val showSpecialPanels: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSpecialPanels.value = true
    }
}
