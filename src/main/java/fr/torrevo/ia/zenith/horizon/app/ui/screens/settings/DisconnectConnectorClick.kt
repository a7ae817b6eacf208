/*
 * Click handler that disconnects one connector. It flags the connector as loading and calls the
 * repository in a coroutine. On success it drops the id from the connected set and clears the
 * error; on failure it stores the message.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.runtime.MutableState

import fr.torrevo.ia.zenith.horizon.app.data.connectors.ConnectorDefinition
import fr.torrevo.ia.zenith.horizon.app.data.connectors.ConnectorRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DisconnectConnectorClick(
    private val connector: ConnectorDefinition,
    private val scope: CoroutineScope,
    private val loadingIdState: MutableState<String?>,
    private val repository: ConnectorRepository,
    private val connectedState: MutableState<Set<String>>,
    private val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        loadingIdState.value = connector.id
        scope.launch {
            repository.disconnect(connector.id).onSuccess {
                // This builds a new set instead of mutating the old one, so the assignment
                // replaces the state value. Removing an id that is absent gives an equal set.
                connectedState.value = connectedState.value - connector.id
                errorState.value = null
            }.onFailure { errorState.value = it.message }
            // Cleared after either Result, which ends the spinner.
            loadingIdState.value = null
        }
    }
}
