/*
 * Reveals a string a few characters at a time, like typing, with a blinking cursor while the
 * reveal is incomplete. A coroutine keyed on the text and the animate flag advances a shared
 * visible-character count, which the row reads to slice the text and to decide whether the cursor
 * shows. The caller's onDone runs once the whole string is visible on the animated path.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun TypewriterText(
    text: String,
    animate: Boolean,
    style: TextStyle = MaterialTheme.typography.bodyLarge,
    color: Color = LocalContentColor.current,
    onDone: () -> Unit = {},
) {
    // Keyed on text so a new string starts fresh; starting at full length when not animating
    // avoids an empty first frame.
    val visibleChars = remember(text) { mutableIntStateOf(if (animate) 0 else text.length) }

    LaunchedEffect(text, animate) {
        if (!animate) {
            visibleChars.intValue = text.length
            return@LaunchedEffect
        }
        visibleChars.intValue = 0
        // Very long texts are shown at once instead of being typed out.
        if (text.length > 600) {
            visibleChars.intValue = text.length
            onDone()
            return@LaunchedEffect
        }
        // Longer texts reveal more characters per tick.
        val step = when {
            text.length > 360 -> 12
            text.length > 180 -> 7
            text.length > 80 -> 4
            else -> 2
        }
        val frameDelay = when {
            text.length > 360 -> 32L
            text.length > 180 -> 28L
            else -> 24L
        }
        var i = 0
        while (i < text.length) {
            // Clamping makes the last tick land exactly on the length, which ends the loop and
            // hides the cursor.
            i = (i + step).coerceAtMost(text.length)
            visibleChars.intValue = i
            delay(frameDelay)
        }
        // If text or animate changes mid-reveal, the effect is cancelled during delay and this
        // call is skipped.
        onDone()
    }

    Row {
        Text(text = text.take(visibleChars.intValue), color = color, style = style)
        if (visibleChars.intValue < text.length) {
            BlinkingCursor(color)
        }
    }
}

@Composable
private fun BlinkingCursor(color: Color) {
    val infiniteTransition = rememberInfiniteTransition(label = "cursor-blink")
    // Alpha fades from 1 to 0 in 500 ms and back, giving one blink per second.
    val cursorAlpha by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(500, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "alpha",
    )
    Text(
        text = "▍",
        color = color,
        style = MaterialTheme.typography.bodyLarge,
        modifier = Modifier
            .width(8.dp)
            .graphicsLayer { alpha = cursorAlpha },
    )
}
