/*
 * Sets the shared flag true; composables reading that state recompose and display its panel.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.runtime.MutableState

/** Ouvre le panneau Idee Claude. */
internal class ShowIdeeClaude(
    private val showIdeeClaude: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showIdeeClaude.value = true
    }
}
