/*
 * Renders a fixed string as small body text at 65% opacity, with 8 dp of top padding. It is a
 * class that can be passed wherever composable content taking an AnimatedVisibilityScope is
 * expected.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ReflexionTextLambda(
    private val text: String,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    /**
     * The scope is never read, so the text looks the same at every animation stage.
     */
    @Composable
    override fun invoke(
        scope: AnimatedVisibilityScope,
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}
