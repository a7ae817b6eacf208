/*
 * Composable function object that shows the connectors screen, passing it the URL opener and a
 * remembered dismiss action that writes false into the shared visibility flag.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Panneau Connecteurs. */
internal class ConnectorsPanel(
    private val onOpenUrl: (String) -> Unit,
    private val showConnectors: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val onDismiss = remember { HideConnectors(showConnectors) }
        ConnectorsScreen(onDismiss, onOpenUrl)
    }
}
