/*
 * Wraps any content in a Dialog stretched to the full window, drawn on the theme background, with
 * a close button pinned to the top-right corner.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Panneau plein écran au-dessus de tout : Retour, le bouton fermer et onDismissRequest passent
 * tous par [onDismiss].
 */
@Composable
fun FullScreenOverlay(
    onDismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    // usePlatformDefaultWidth = false lifts the platform's dialog width limit; without it,
    // fillMaxSize would stop at the default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The background is opaque, so nothing of the screen underneath shows through.
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Box(modifier = Modifier.fillMaxSize()) {
                content()
                // Drawn after the content so it stays on top of it.
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)
                ) {
                    // "Fermer" is the label screen readers announce for this button.
                    Icon(Icons.Filled.Close, contentDescription = "Fermer")
                }
            }
        }
    }
}
