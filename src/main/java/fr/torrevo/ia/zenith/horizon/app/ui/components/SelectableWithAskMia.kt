/*
 * Wraps content in a selection area whose text toolbar is a MiaTextToolbar built from the host
 * view and onAskMia. The toolbar is remembered and reused across recompositions while the view
 * stays the same.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalTextToolbar
import androidx.compose.ui.platform.LocalView

@Composable
fun SelectableWithAskMia(
    onAskMia: (String) -> Unit,
    content: @Composable () -> Unit,
) {
    val view = LocalView.current
    val toolbar = remember(view) { MiaTextToolbar(view, onAskMia) }
    CompositionLocalProvider(LocalTextToolbar provides toolbar) {
        SelectionContainer { content() }
    }
}
