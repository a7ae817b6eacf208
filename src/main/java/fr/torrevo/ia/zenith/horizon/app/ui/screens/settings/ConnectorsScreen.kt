/*
 * Shows a searchable, category-filtered list of connectors from ConnectorCatalog and lets the user
 * connect or disconnect one through a dialog. Typing or choosing a category recomputes the
 * filtered list. Each row and the open dialog ask ConnectorRepository for a status, which fills a
 * shared connected set. Connect asks the repository for an authorization URL and hands it to the
 * caller, while Disconnect calls the repository and drops the id from that set. One loadingId
 * marks the connector with a pending call, driving spinners and locking dialog dismissal.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.data.connectors.ConnectorCatalog
import fr.torrevo.ia.zenith.horizon.app.data.connectors.ConnectorDefinition
import fr.torrevo.ia.zenith.horizon.app.data.connectors.ConnectorRepository
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent
import kotlinx.coroutines.launch

/**
 * The screen owns all its state, so the caller supplies only navigation back and a handler for the
 * authorization URL, which defaults to doing nothing.
 */
@Composable
fun ConnectorsScreen(
    onBack: () -> Unit,
    onOpenUrl: (String) -> Unit = {}
) {
    // Button coroutines run in this scope rather than in the dialog, so they keep running after
    // "Fermer" closes the dialog and stop only when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Remembered so one repository instance serves every status, connect and disconnect call while
    // the screen stays composed.
    val repo = remember { ConnectorRepository() }
    var query by remember { mutableStateOf("") }
    // "Tous" means no category filter; it must match the first entry of categories and the check
    // in filtered.
    var category by remember { mutableStateOf("Tous") }
    // While non-null the dialog is shown for this connector; clicking a row sets it and "Fermer"
    // clears it.
    var selected by remember { mutableStateOf<ConnectorDefinition?>(null) }
    // Held only in composition state, so it starts empty each time the screen is entered; each row
    // shown then adds its connector once the status says connected.
    var connected by remember { mutableStateOf(emptySet<String>()) }
    // Id of the connector whose connect or disconnect call is pending; while set, the row and
    // button show a spinner, Connecter is disabled and outside dismissal is ignored.
    var loadingId by remember { mutableStateOf<String?>(null) }
    // Failure message shown at the bottom of the dialog; only a new connect attempt clears it.
    var error by remember { mutableStateOf<String?>(null) }
    // Adds a connector to the connected set once its status says connected.
    suspend fun checkStatus(id: String) { repo.status(id).onSuccess { if (it.connected) connected = connected + id } }
    // Built once: "Tous" first, then each catalog category once in string order, e.g. categories
    // mail, calendar, mail give Tous, calendar, mail.
    val categories = remember { listOf("Tous") + ConnectorCatalog.all.map { it.category }.distinct().sorted() }
    // Recomputed only when query or category changes. The query is matched ignoring case against
    // name, provider, description and category, so "cal" matches a category "Calendar", and a
    // blank or all-space query keeps every item.
    val filtered = remember(query, category) {
        ConnectorCatalog.all.filter {
            (category == "Tous" || it.category == category) &&
                (query.isBlank() || listOf(it.name,it.provider,it.description,it.category).any { f -> f.contains(query, true) } )
        }
    }
    // Only the top inset is padded; the list's own bottom padding gives space at the end.
    Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top)).padding(horizontal = 18.dp, vertical = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, "Retour") }
            Column(Modifier.weight(1f)) { Text("Ajouter à Mia AI", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold); Text("Connecteurs", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            // Total catalog size, not the filtered count.
            Text(ConnectorCatalog.all.size.toString(), color = MiaAccent, style = MaterialTheme.typography.labelLarge)
        }
        Spacer(Modifier.height(8.dp))
        Surface(shape = RoundedCornerShape(18.dp), color = MiaAccent.copy(alpha=.08f)) { Text("Recherche, sélectionne un connecteur puis ouvre le lien de connexion.", Modifier.padding(12.dp), style = MaterialTheme.typography.bodySmall) }
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(query, { query = it }, modifier = Modifier.fillMaxWidth(), placeholder={Text("Rechercher un connecteur...")}, leadingIcon={Icon(Icons.Filled.Search, null)}, singleLine=true, shape=RoundedCornerShape(20.dp))
        Spacer(Modifier.height(8.dp))
        LazyColumn(contentPadding=PaddingValues(bottom=24.dp), verticalArrangement=Arrangement.spacedBy(8.dp)) {
            // Placed as the first list item so the filters scroll away with the connectors.
            item { CategoryFilters(categories, category) { category = it } }
            // Keying by id keeps each row's status effect tied to its connector across filtering;
            // Compose rejects duplicate keys, so ids must be unique. The effect reruns whenever a
            // row re-enters composition, such as after scrolling back or clearing a filter.
            items(filtered, key = { it.id }) { item ->
                LaunchedEffect(item.id) { checkStatus(item.id) }
                // Only the row whose id equals loadingId shows a spinner.
                ConnectorRow(item, connected.contains(item.id), loadingId == item.id) { selected = item }
            }
        }
        // The dialog asks the connector's status, so a connected one offers "Déconnecter".
        LaunchedEffect(selected) { selected?.let { checkStatus(it.id) } }
        // Outside taps and back close the dialog only when no call is pending.
        selected?.let { item ->
            AlertDialog(onDismissRequest = { if(loadingId==null) selected=null }, confirmButton={
                if(connected.contains(item.id)) TextButton({
                    scope.launch {
                        // Set before the call so the row spinner and dismissal lock are active for
                        // its whole length.
                        loadingId = item.id
                        repo.disconnect(item.id)
                            .onSuccess { connected = connected - item.id }
                            .onFailure { error = it.message }
                        // This runs after both success and failure because disconnect returns its
                        // failure as a Result, so the spinner and dismiss lock are always released.
                        loadingId = null
                    }
                }) { Text("Déconnecter") }
                else Button({
                    // Same pattern as disconnect; success passes the returned URL to onOpenUrl and
                    // does not add the id to connected, which happens only on a later status
                    // check.
                    scope.launch {
                        loadingId = item.id
                        // Cleared first so a message from an earlier attempt is not shown beside
                        // the new one.
                        error = null
                        repo.authorize(item.id)
                            .onSuccess { onOpenUrl(it) }
                            .onFailure { error = it.message }
                        loadingId = null
                    }
                }, enabled=loadingId==null) { if(loadingId==item.id) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth=2.dp) else Text("Connecter") }
            }, dismissButton={ TextButton({ selected=null }) { Text("Fermer") } }, title={Text(item.name)}, text={Column(verticalArrangement=Arrangement.spacedBy(8.dp)) { Text(item.description); Text("Catégorie : ${item.category}", style=MaterialTheme.typography.bodySmall, color=MaterialTheme.colorScheme.onSurfaceVariant); Text("Ce que Mia pourra faire : ${capabilityText(item.capability)}", style=MaterialTheme.typography.bodySmall); Text("Après validation, le service choisi affiche lui-même son écran d'autorisation. Tu peux refuser ou retirer l'accès ensuite.", style=MaterialTheme.typography.bodySmall, color=MaterialTheme.colorScheme.onSurfaceVariant); error?.let{Text(it,color=MaterialTheme.colorScheme.error,style=MaterialTheme.typography.bodySmall)} }})
        }
    }
}

/**
 * Whole card is clickable; the trailing icon is a check in the accent colour when connected,
 * otherwise a link icon, with a spinner added after it while loading.
 */
@Composable internal fun ConnectorRow(item: ConnectorDefinition, isConnected: Boolean, loading: Boolean, onClick: () -> Unit) {
    Surface(onClick=onClick, modifier=Modifier.fillMaxWidth(), shape=RoundedCornerShape(18.dp), tonalElevation=1.dp) {
        Row(Modifier.padding(14.dp), verticalAlignment=Alignment.CenterVertically) {
            Surface(modifier=Modifier.size(44.dp), shape=RoundedCornerShape(13.dp), color=MiaAccent.copy(alpha=.10f)) { ConnectorIcon(item) }
            Spacer(Modifier.width(12.dp)); Column(Modifier.weight(1f)) { Text(item.name, fontWeight=FontWeight.Medium); Text(item.description, color=MaterialTheme.colorScheme.onSurfaceVariant, maxLines=2, style=MaterialTheme.typography.bodySmall) }
            Icon(if(isConnected) Icons.Filled.CheckCircle else Icons.Filled.Link, null, tint=if(isConnected) MiaAccent else MaterialTheme.colorScheme.onSurfaceVariant)
            if(loading) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth=2.dp)
        }
    }
}
/**
 * Maps a capability key to the sentence shown in the dialog; several keys share one sentence, and
 * matching is exact and case-sensitive, so "git" gets the repositories text while "Git" or an
 * unknown key falls to the generic text.
 */
private fun capabilityText(capability: String): String = when (capability) {
    "calendar" -> "calendriers et événements autorisés"
    "mail" -> "messagerie et recherche d'e-mails selon les autorisations choisies"
    "drive", "cloud", "files" -> "fichiers et ressources autorisés"
    "ci", "git", "deploy" -> "dépôts, tickets, CI/CD et déploiements selon les autorisations choisies"
    "tasks" -> "tâches, listes et projets autorisés"
    "database", "data" -> "données accessibles via le connecteur configuré"
    "chat" -> "messages et espaces de communication autorisés"
    "social" -> "profil et contenu selon les permissions du service"
    "finance", "billing", "payments" -> "données de compte strictement selon les permissions du service"
    else -> "les fonctionnalités indiquées par le service, uniquement après ton autorisation"
}
