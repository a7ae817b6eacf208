package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import fr.torrevo.ia.zenith.horizon.app.data.connectors.ConnectorDefinition
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

/** Pastille d'un connecteur : l'initiale de son nom, aux couleurs de Mia. */
@Composable
internal fun ConnectorIcon(item: ConnectorDefinition) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(item.name.take(1).uppercase(), color = MiaAccent, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    }
}
