/*
 * Sets the shared flag true; readers of that state recompose and show the idea panel.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.runtime.MutableState

/** Ouvre le panneau Idée. */
internal class ShowIdea(
    private val showIdea: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showIdea.value = true
    }
}
