/*
 * Shows a scrollable credits page: a title, one rounded card per entry, then a dimmed version
 * label at the end. The entries are a fixed local list of name and role pairs, and their order in
 * the list is their order on screen.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

/** Crédits : qui fait Mia AI et avec quoi. */
@Composable
fun CreditsScreen() {
    // A null role means the card shows the name alone.
    val credits = listOf(
        "Mia AI" to "L'assistante conversationnelle de l'application",
        "ZHS AI" to null,
        "Atelier Nova" to null,
        "Jetpack Compose · Material 3" to "Interface de l'application",
        "Retrofit · OkHttp · Gson" to "Échanges réseau",
        "Merci" to "À toutes les personnes qui utilisent Mia et proposent leurs idées"
    )
    // verticalScroll comes before padding, so the padding sits inside the scrolled content and
    // moves with it. spacedBy puts 10 dp between the title, each card and the label.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("Crédits", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
        credits.forEach { (name, role) ->
            Surface(shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp)) {
                    Text(name, fontWeight = FontWeight.Medium, color = MiaAccent)
                    // When role is null the second line is skipped.
                    if (role != null) Text(role, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        // Alpha 0.65 dims this label further than the onSurfaceVariant role lines.
        Text(
            "Mia AI v3.1.2",
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.65f),
            style = MaterialTheme.typography.labelMedium
        )
    }
}
