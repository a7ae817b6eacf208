/*
 * Holds one confetti piece's random launch values, fixed for a burst.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components.effects

import androidx.compose.ui.graphics.Color

internal data class ConfettiPiece(
    val angle: Float,
    val speed: Float,
    val color: Color,
    val size: Float,
    val spin: Float,
)
