/*
 * Collects a birth date as three text fields whose values live in AgeGateViewModel's state and
 * change only through its handlers. Submitting hands the view model two navigation callbacks, and
 * the view model chooses which one to run. While it works, isLoading shows a spinner and disables
 * the button, and a failed check shows its error text.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaDanger

/** Date de naissance : jour, mois, année ; la vérification et l'enregistrement sont faits par le view model. */
@Composable
fun AgeGateScreen(onAccepted: () -> Unit, onRejected: () -> Unit) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so typed values
    // outlive recomposition.
    val viewModel: AgeGateViewModel = viewModel()
    val state by viewModel.uiState.collectAsState()
    // Shared by all three fields; it only asks the input method for a numeric keyboard.
    val digits = KeyboardOptions(keyboardType = KeyboardType.Number)

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // spacedBy with CenterVertically puts items 12.dp apart and centres the group in the
        // screen height.
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Ta date de naissance", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.headlineSmall)
            Text(
                "Mia est réservée aux personnes de 13 ans et plus.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
            // The view model's change handlers keep only digits and cap each field's length.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(state.day, viewModel::onDayChange, Modifier.weight(1f), label = { Text("Jour") },
                    singleLine = true, keyboardOptions = digits, shape = RoundedCornerShape(18.dp))
                OutlinedTextField(state.month, viewModel::onMonthChange, Modifier.weight(1f), label = { Text("Mois") },
                    singleLine = true, keyboardOptions = digits, shape = RoundedCornerShape(18.dp))
                // Weights of 1, 1 and 1.4 give the year field about 41% of the row width left
                // after the gaps (1.4 / 3.4), and the day and month fields about 29% each.
                OutlinedTextField(state.year, viewModel::onYearChange, Modifier.weight(1.4f), label = { Text("Année") },
                    singleLine = true, keyboardOptions = digits, shape = RoundedCornerShape(18.dp))
            }
            // No error text is drawn while error is null.
            state.error?.let { Text(it, color = MiaDanger, style = MaterialTheme.typography.bodySmall) }
            // Shown while loading, when the button is also disabled, so a second submit cannot
            // start in the middle of a check.
            if (state.isLoading) CircularProgressIndicator(color = MiaAccent, modifier = Modifier.size(28.dp))
            // submit receives both outcomes: onAccepted runs for an allowed date and onRejected
            // for a banned one, as the view model decides.
            Button(
                onClick = { viewModel.submit(onAllowed = onAccepted, onBanned = onRejected) },
                enabled = !state.isLoading,
                shape = RoundedCornerShape(18.dp),
                colors = ButtonDefaults.buttonColors(containerColor = MiaAccent),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Valider") }
        }
    }
}
