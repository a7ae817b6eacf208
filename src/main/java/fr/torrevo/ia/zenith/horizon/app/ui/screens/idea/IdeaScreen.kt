/*
 * A single idea form whose content comes from an IdeaViewModel's uiState. IdeaScreen only supplies
 * a default view model and its own title and subtitle. The text field shows state.text and sends
 * each edit back through onTextChange. The button calls submit, is disabled while isSending is
 * true and shows a spinner meanwhile. After that, submitted shows the thank-you line.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.idea

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaSuccess

/** Proposer une idée d'amélioration à l'équipe. */
@Composable
fun IdeaScreen() {
    // viewModel() without a key returns the default IdeaViewModel of the current owner, distinct
    // from the keyed one used by IdeeClaudeScreen.
    IdeaForm(
        viewModel = viewModel(),
        title = "Idée d'amélioration",
        subtitle = "Propose une idée à l'équipe de Mia AI."
    )
}

/** Shared by IdeaScreen and IdeeClaudeScreen: one text field sent through IdeaViewModel. */
@Composable
internal fun IdeaForm(viewModel: IdeaViewModel, title: String, subtitle: String) {
    // Each new state the flow emits recomposes the form.
    val state by viewModel.uiState.collectAsState()
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 18.dp)
    ) {
        Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(5.dp))
        Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(18.dp))
        OutlinedTextField(
            value = state.text,
            onValueChange = { viewModel.onTextChange(it) },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Ton idée...") },
            shape = RoundedCornerShape(20.dp),
            minLines = 4
        )
        Spacer(Modifier.height(12.dp))
        Button(
            onClick = { viewModel.submit() },
            enabled = !state.isSending,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MiaAccent)
        ) {
            if (state.isSending) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            else Text("Envoyer")
        }
        // The thank-you line stays for as long as the view model keeps submitted true.
        if (state.submitted) {
            Spacer(Modifier.height(12.dp))
            Text("Idée envoyée 💡 Merci pour ta contribution !", color = MiaSuccess)
        }
    }
}
