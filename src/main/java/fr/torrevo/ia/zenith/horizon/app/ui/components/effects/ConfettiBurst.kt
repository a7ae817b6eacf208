/*
 * Draws a confetti burst over the whole available area each time the trigger changes to a nonzero
 * value. A launched effect keyed on the trigger builds random pieces, animates progress linearly
 * from 0 to 1 and toggles an active flag. The canvas reads that progress each frame to move, fade
 * and spin every piece.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components.effects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import fr.torrevo.ia.zenith.horizon.app.ui.LocalPerformanceSettings
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent2
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent3
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * ConfettiBurst — distinctive Zenith Horizon interaction effect.
 *
 * Radial burst with gravity fall, 1.4 s. Triggered on demand via [trigger] counter.
 * No-op when [PerformanceSettings.confetti] is false, animations disabled, or trigger = 0.
 *
 * Brand : 40 particles in MiaAccent / MiaAccent2 / MiaAccent3.
 */
@Composable
fun ConfettiBurst(trigger: Int) {
    val perf = LocalPerformanceSettings.current
    if (trigger == 0 || !perf.confetti || !perf.animationsEnabled) return

    val particles = remember { mutableStateOf<List<ConfettiPiece>>(emptyList()) }
    val active = remember { mutableStateOf(false) }
    val burst = remember { Animatable(0f) }

    // A new trigger value cancels the running effect and starts over with fresh pieces.
    LaunchedEffect(trigger) {
        val colors = listOf(MiaAccent, MiaAccent2, MiaAccent3)
        particles.value = List(40) {
            ConfettiPiece(
                angle = Random.nextFloat() * 360f,
                speed = 300f + Random.nextFloat() * 400f,
                color = colors.random(Random),
                size = 6f + Random.nextFloat() * 6f,
                spin = -360f + Random.nextFloat() * 720f,
            )
        }
        // Resetting first makes a restarted burst begin at the origin instead of at the old
        // progress.
        burst.snapTo(0f)
        active.value = true
        burst.animateTo(1f, tween(durationMillis = 1400, easing = LinearEasing))
        // Reached once the animation completes; clearing the flag removes the canvas on
        // recomposition.
        active.value = false
    }

    if (!active.value) return

    Canvas(modifier = Modifier.fillMaxSize()) {
        // Read while drawing, so each frame of the burst redraws without recomposing.
        val progress = burst.value
        // The origin is centred horizontally, a quarter of the way down.
        val cx = size.width / 2f
        val cy = size.height / 4f
        particles.value.forEach { p ->
            // burst radial + gravity pull
            val rad = Math.toRadians(p.angle.toDouble())
            // Distance grows linearly, so a piece ends 300 to 700 px from the origin.
            val dist = p.speed * progress
            val x = cx + (cos(rad) * dist).toFloat()
            // The gravity term grows with the square of progress: 125 px of drop at 0.5 and 500 px
            // at the end.
            val y = cy + (sin(rad) * dist).toFloat() + (progress * progress * 500f)
            // Fades linearly, for example half opacity at progress 0.5.
            val alpha = (1f - progress).coerceIn(0f, 1f)
            val rotation = p.spin * progress
            // Save and restore keep each rotation confined to this piece's rectangle.
            drawContext.canvas.save()
            drawContext.transform.rotate(rotation, pivot = Offset(x, y))
            drawRect(
                color = p.color.copy(alpha = alpha),
                topLeft = Offset(x - p.size / 2f, y - p.size / 2f),
                size = Size(p.size, p.size * 1.6f),
            )
            drawContext.canvas.restore()
        }
    }
}
