/*
 * Composable function object rendering the special panels screen with a remembered dismiss action
 * that sets the shared visibility flag to false.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Panneau Panels Spéciaux. */
internal class SpecialPanelsPanel(
    private val showSpecialPanels: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val onDismiss = remember { HideSpecialPanels(showSpecialPanels) }
        SpecialPanelsScreen(onDismiss)
    }
}
