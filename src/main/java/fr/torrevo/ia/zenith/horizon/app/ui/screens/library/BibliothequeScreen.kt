/*
 * The library screen is one lazy list: a header, a card that calls onOpenConversation, a section
 * label, then one card per fixed quick action. Tapping a quick action passes its prompt to
 * onAskAction as it stands, with its trailing space or colon kept. The card shows that same prompt
 * trimmed as its subtitle. bottomSpace only extends the bottom padding so the last card can scroll
 * clear of whatever the caller places over the bottom edge.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material.icons.outlined.School
import androidx.compose.material.icons.outlined.Summarize
import androidx.compose.material.icons.outlined.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent2

/**
 * title also serves as the lazy-list key below, so each title must be unique.
 */
private class QuickAction(val title: String, val prompt: String, val icon: ImageVector)

/**
 * Each prompt ends in a space, or in ": " followed by a space, so text added after it stays
 * separated from the prompt.
 */
private val quickActions = listOf(
    QuickAction("Résume un texte", "Résume ce texte en quelques points clés : ", Icons.Outlined.Summarize),
    QuickAction("Écris un e-mail", "Écris un e-mail poli et clair pour ", Icons.Outlined.Email),
    QuickAction("Traduis", "Traduis en anglais : ", Icons.Outlined.Translate),
    QuickAction("Explique-moi", "Explique-moi simplement ", Icons.Outlined.School),
    QuickAction("Trouve des idées", "Donne-moi des idées pour ", Icons.Outlined.Lightbulb),
    QuickAction("Aide au code", "Aide-moi à corriger ce code : ", Icons.Outlined.Code),
)

/** Bibliothèque : actions rapides qui préremplissent le chat, et retour à la conversation. */
@Composable
fun BibliothequeScreen(
    onOpenConversation: () -> Unit,
    onAskAction: (String) -> Unit,
    bottomSpace: Dp
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 18.dp, bottom = bottomSpace + 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Column {
                Text("Bibliothèque", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(5.dp))
                Text(
                    "Lance Mia en un geste.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        item {
            LibraryCard(
                icon = Icons.Outlined.ChatBubbleOutline,
                title = "Reprendre la conversation",
                subtitle = "Retourner au chat",
                tint = MiaAccent2,
                onClick = onOpenConversation
            )
        }
        item {
            Text(
                "Actions rapides",
                modifier = Modifier.padding(top = 8.dp, start = 4.dp),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold
            )
        }
        // Keys come from titles, and Compose rejects duplicate keys in a lazy list, so two quick
        // actions may not share a title.
        items(quickActions, key = { it.title }) { action ->
            LibraryCard(
                icon = action.icon,
                title = action.title,
                subtitle = action.prompt.trim(),
                tint = MiaAccent,
                onClick = { onAskAction(action.prompt) }
            )
        }
    }
}

@Composable
private fun LibraryCard(icon: ImageVector, title: String, subtitle: String, tint: Color, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(22.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 15.dp), verticalAlignment = Alignment.CenterVertically) {
            Surface(modifier = Modifier.size(40.dp), shape = RoundedCornerShape(13.dp), color = tint.copy(alpha = .12f)) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(22.dp))
                }
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
                Spacer(Modifier.height(2.dp))
                Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
