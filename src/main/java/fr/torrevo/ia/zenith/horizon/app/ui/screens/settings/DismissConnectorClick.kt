/*
 * Click handler that closes the connector selection by clearing the selected connector, which
 * ConnectorItemContent sets when a row is clicked.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.runtime.MutableState

import fr.torrevo.ia.zenith.horizon.app.data.connectors.ConnectorDefinition

internal class DismissConnectorClick(
    private val selectedState: MutableState<ConnectorDefinition?>,
) : () -> Unit {
    override fun invoke() {
        selectedState.value = null
    }
}
