/*
 * Lists the user's conversations from HistoryViewModel in the drawer, filtered by a title search
 * and ordered by a chain of comparators. A stored preference picks between a flat list and the
 * dated sections built by conversationSections. Both paths pass the same filtered list and the
 * view model to builders that add rows to the LazyColumn. The search text lives in remembered
 * state, changes through SearchQueryListener, and is a key of the filtering block.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.torrevo.ia.zenith.horizon.app.data.local.PreferencesRepository
import fr.torrevo.ia.zenith.horizon.app.data.model.Conversation
import fr.torrevo.ia.zenith.horizon.app.ui.screens.history.HistoryViewModel
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent
import java.util.Calendar

/** Tiroir de l'historique : recherche, nouvelle conversation, liste triée ou en sections. */
@Composable
fun ConversationsDrawerContent(
    onConversationSelected: (Conversation) -> Unit,
    onNewChat: () -> Unit
) {
    val viewModel: HistoryViewModel = viewModel()
    val context = LocalContext.current
    // Remembered so one repository serves every recomposition; it is built on the application
    // context, not the activity.
    val prefs = remember { PreferencesRepository(context.applicationContext) }
    val conversations by viewModel.conversations.collectAsState()
    // With initial = false, the flat list shows until the preference emits its first value.
    val sortConversations by prefs.sortConversationsEnabled.collectAsState(initial = false)
    val query = remember { mutableStateOf("") }
    val onQueryChange = remember { SearchQueryListener(query) }

    // A new list from the view model or a new search string refilters and resorts; other
    // recompositions reuse the result. A blank query keeps every conversation. Any other query
    // matches as a case-insensitive substring of the title, so "pla" matches "Planning".
    // sortedWith is stable, so items the comparators rank equal keep the view model's order.
    val sorted = remember(conversations, query.value) {
        conversations
            .filter { query.value.isBlank() || it.title.contains(query.value, ignoreCase = true) }
            .sortedWith(
                ConversationsDrawerContentRecencyComparator<Conversation>(
                    ConversationsDrawerContentPinnedComparator<Conversation>()
                )
            )
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 18.dp)) {
        Text("Conversations", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(12.dp))
        Button(
            onClick = onNewChat,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MiaAccent)
        ) {
            Icon(Icons.Filled.Add, contentDescription = null)
            Text("Nouvelle conversation", modifier = Modifier.padding(start = 6.dp))
        }
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(
            value = query.value,
            onValueChange = onQueryChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Rechercher une conversation...") },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            singleLine = true,
            shape = RoundedCornerShape(20.dp)
        )
        Spacer(Modifier.height(8.dp))
        // This message shows whenever the filter leaves nothing, whether there are no
        // conversations or none match. The LazyColumn below is still composed, but empty.
        if (sorted.isEmpty()) {
            Text(
                "Aucune conversation",
                modifier = Modifier.padding(top = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        LazyColumn(
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            if (sortConversations) {
                // Each helper returns a builder, and (this) applies it to this LazyListScope so
                // its items are added inside this column.
                ConversationSections(conversationSections(sorted), onConversationSelected, viewModel)(this)
            } else {
                ConversationsDrawerContentItems(sorted, onConversationSelected, viewModel)(this)
            }
        }
    }
}

/**
 * Splits the sorted list into labelled sections, each conversation in exactly one of them and
 * empty sections left out: pinned first, then by the day of updatedAt.
 */
private fun conversationSections(sorted: List<Conversation>): List<Pair<String, List<Conversation>>> {
    // Today's local midnight in the default time zone, as epoch milliseconds.
    val today = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
    // One day is 86,400,000 ms; the bounds for yesterday and the last week are counted back from
    // today's midnight in these steps.
    val day = 24L * 60 * 60 * 1000
    // pinned is checked before any date, so a pinned conversation is always placed under
    // Épinglées. Example with midnight T: T - 3 h goes to Hier, T - 2 days to 7 derniers jours,
    // and T - 8 days to Plus anciennes. A time after T, including a future one, counts as
    // Aujourd'hui.
    val groups = sorted.groupBy { conv ->
        when {
            conv.pinned -> "Épinglées"
            conv.updatedAt >= today -> "Aujourd'hui"
            conv.updatedAt >= today - day -> "Hier"
            conv.updatedAt >= today - 7 * day -> "7 derniers jours"
            else -> "Plus anciennes"
        }
    }
    // This fixed label list sets the order of the sections, whatever the input order. groupBy
    // keeps the sorted order within each section.
    return listOf("Épinglées", "Aujourd'hui", "Hier", "7 derniers jours", "Plus anciennes")
        .mapNotNull { label -> groups[label]?.let { label to it } }
}
