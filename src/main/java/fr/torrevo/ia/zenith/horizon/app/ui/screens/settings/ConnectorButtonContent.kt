/*
 * Builds the button body as a RowScope lambda that reads the shared loading id when it composes.
 * Only the button whose connector id matches shows progress; the others keep their label.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fr.torrevo.ia.zenith.horizon.app.data.connectors.ConnectorDefinition

// Button label: a spinner while this connector is loading, the add text otherwise.
internal fun ConnectorButtonContent(
    connector: ConnectorDefinition,
    loadingIdState: MutableState<String?>,
): @Composable RowScope.() -> Unit = {
    if (loadingIdState.value == connector.id) {
        // Kept at 18dp with a 2dp stroke so the spinner stays small inside the button.
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = 2.dp
        )
    } else {
        Text(text = "Ajouter à Mia")
    }
}
