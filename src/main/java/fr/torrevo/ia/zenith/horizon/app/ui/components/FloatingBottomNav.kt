/*
 * Draws a floating, rounded bar of navigation entries, one per destination, while the caller owns
 * which one is selected. FloatingBottomNav lays the entries out in an evenly spaced row and marks
 * an entry selected when it equals `selected`. A tap is only passed on through onSelect; nothing
 * changes locally, so the highlight moves only when the caller recomposes with a new selected
 * value. Each entry gets an equal share of the width, a tinted icon and, when selected, a gradient
 * pill and its label.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.navigation.Destination
import fr.torrevo.ia.zenith.horizon.app.ui.LocalPerformanceSettings
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaTextMuted
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent2

@Composable
fun FloatingBottomNav(
    destinations: List<Destination>,
    selected: Destination,
    onSelect: (Destination) -> Unit,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(28.dp)
    Surface(
        modifier = modifier
            .padding(horizontal = 20.dp)
            .height(64.dp),
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceVariant,
        shadowElevation = 18.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 6.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Selection is decided by equality, so every entry in the list that equals `selected`
            // is highlighted, not just the first.
            destinations.forEach { dest ->
                NavPillItem(
                    destination = dest,
                    isSelected = dest == selected,
                    onClick = { onSelect(dest) }
                )
            }
        }
    }
}

@Composable
private fun RowScope.NavPillItem(
    destination: Destination,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val perf = LocalPerformanceSettings.current
    val haptics = LocalHapticFeedback.current
    // Unselected entries get the empty Modifier, so the `.then(bgModifier)` below adds nothing for
    // them.
    val bgModifier = if (isSelected) {
        Modifier.background(
            brush = Brush.linearGradient(listOf(MiaAccent.copy(alpha = 0.22f), MiaAccent2.copy(alpha = 0.18f))),
            shape = RoundedCornerShape(20.dp)
        )
    } else Modifier

    // weight(1f) splits the row equally, so with four destinations each slot gets a quarter of the
    // width left after the bar's 6dp side padding. The clip comes before the background and
    // selectable, so the gradient and the press ripple both stay inside the 20dp corners.
    Row(
        modifier = Modifier
            .weight(1f)
            .padding(4.dp)
            .clip(RoundedCornerShape(20.dp))
            .then(bgModifier)
            .selectable(
                selected = isSelected,
                onClick = {
                    if (perf.haptics) haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    onClick()
                }
            )
            .padding(horizontal = 10.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val tint = if (isSelected) MiaAccent else MiaTextMuted
        // The label is also the icon's content description, so the entry still has an accessible
        // name when its text is hidden.
        Icon(imageVector = destination.icon, contentDescription = destination.label, tint = tint, modifier = Modifier.size(20.dp))
        // Only the selected entry shows its text, but the equal weights keep every slot the same
        // width.
        if (isSelected) {
            Spacer(Modifier.width(6.dp))
            Text(
                text = destination.label,
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
