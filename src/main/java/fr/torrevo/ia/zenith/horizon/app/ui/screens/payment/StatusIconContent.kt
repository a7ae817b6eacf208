/*
 * Draws the icon for a string status key inside animated content: a sparkle for "pending", a card
 * that can spin for "card", or a check mark for any other key. The caller supplies the rotation
 * angle as State, so reading it inside the graphicsLayer block only redraws the layer instead of
 * recomposing the icon.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.payment

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

/**
 * When animate is false, the pending icon is fully opaque and the card stays at 0 degrees,
 * ignoring rotation.
 */
internal class StatusIconContent(
    private val animate: Boolean,
    private val rotation: State<Float>,
) : @Composable (AnimatedContentScope, String) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, current: String) {
        // Matching is exact and case-sensitive, so any key other than "pending" or "card" shows
        // the check icon at 62 dp.
        when (current) {
            "pending" -> Icon(
                Icons.Filled.AutoAwesome,
                contentDescription = null,
                tint = MiaAccent,
                modifier = Modifier
                    .size(54.dp)
                    .alpha(if (animate) 0.9f else 1f),
            )

            "card" -> Icon(
                Icons.Filled.CreditCard,
                contentDescription = null,
                tint = MiaAccent,
                modifier = Modifier
                    .size(62.dp)
                    .graphicsLayer { rotationZ = if (animate) rotation.value else 0f },
            )

            else -> Icon(
                Icons.Filled.CheckCircle,
                contentDescription = null,
                tint = MiaAccent,
                modifier = Modifier.size(62.dp),
            )
        }
    }
}
