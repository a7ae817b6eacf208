/*
 * Shows up to three notifications from NotificationCenter as cards stacked at the top of the
 * screen. NotificationHost collects the shared list and keys each card by its id, so a card keeps
 * its own timer and drag state while the list changes. Each card slides in, stays for its own
 * duration, slides out and then asks the center to dismiss it. A horizontal swipe can also hide a
 * card early.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components.notification

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.math.roundToInt

@Composable
fun NotificationHost() {
	// The host recomposes each time NotificationCenter publishes a new list.
	val notifications by NotificationCenter.notifications.collectAsState()
	Column(
		modifier = Modifier
			.fillMaxWidth()
            .statusBarsPaddingSafe()
			.padding(start = 12.dp, top = 12.dp, end = 12.dp),
		verticalArrangement = Arrangement.spacedBy(8.dp),
		horizontalAlignment = Alignment.Start
	) {
		// Only the first three entries are drawn, and any others stay in the list without being
		// shown.
		notifications.take(3).forEach { n ->
			key(n.id) {
				NotificationCard(notification = n)
			}
		}
	}
}

@Composable
private fun Modifier.statusBarsPaddingSafe(): Modifier {
    // No status bar inset is applied; the modifier is returned unchanged.
    return this
}

@Composable
private fun NotificationCard(notification: AppNotification) {
	// This starts as false, so setting it to true inside the effect plays the enter animation.
	val visible = remember { mutableStateOf(false) }
    val dragX = remember { mutableStateOf(0f) }
	// The effect is keyed on the id, so the timer starts again only for a new notification and not
	// on every recomposition.
	LaunchedEffect(notification.id) {
		visible.value = true
		delay(notification.durationMillis)
		visible.value = false
		// This waits a little longer than the 220 ms exit animation before calling dismiss, so the
		// card is not removed while it is still sliding out.
		delay(250)
        NotificationCenter.dismiss(notification.id)
	}
		AnimatedVisibility(
		visible = visible.value,
		enter = slideInVertically(animationSpec = tween(280)) { fullHeight -> -fullHeight } + fadeIn(animationSpec = tween(280)),
		exit = slideOutVertically(animationSpec = tween(220)) { fullHeight -> -fullHeight } + fadeOut(animationSpec = tween(220)),
	) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .pointerInput(notification.id) {
                    // Each drag delta is consumed and added to dragX, and the offset below moves
                    // the card by that many pixels.
                    detectHorizontalDragGestures(
                        onHorizontalDrag = { change, dragAmount ->
                            change.consume()
                            dragX.value += dragAmount
                        },
                        onDragEnd = {
                            // Swiping far enough hides the card, otherwise it snaps back
                            val distance = abs(dragX.value)
                            if (distance > 120f) {
                                // For example, a dragX of -150 gives a distance of 150, which is
                                // over 120, so the card plays its exit animation. A dragX of 60
                                // falls through and snaps back to 0.
                                visible.value = false
                            } else {
                                dragX.value = 0f
                            }
                        }
                    )
                }
                .offset { IntOffset(dragX.value.roundToInt(), 0) },
		shape = RoundedCornerShape(20.dp),
		color = MaterialTheme.colorScheme.surface,
		shadowElevation = 10.dp,
	) {
            NotificationCardContent(notification, visible)
        }
	}
}
