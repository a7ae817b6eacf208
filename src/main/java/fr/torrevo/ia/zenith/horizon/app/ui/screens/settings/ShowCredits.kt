/*
 * Sets the shared credits flag true; composables reading it recompose and show the credits panel.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.runtime.MutableState

/** Ouvre le panneau Crédits. */
internal class ShowCredits(
    private val showCredits: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCredits.value = true
    }
}
