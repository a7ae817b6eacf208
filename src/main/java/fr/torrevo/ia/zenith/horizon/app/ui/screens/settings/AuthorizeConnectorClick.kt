/*
 * Click handler that starts authorizing one connector. It marks that connector as loading and
 * clears any earlier error, then asks the repository for a URL in a coroutine.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.runtime.MutableState

import fr.torrevo.ia.zenith.horizon.app.data.connectors.ConnectorDefinition
import fr.torrevo.ia.zenith.horizon.app.data.connectors.ConnectorRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AuthorizeConnectorClick(
    private val connector: ConnectorDefinition,
    private val scope: CoroutineScope,
    private val loadingIdState: MutableState<String?>,
    private val errorState: MutableState<String?>,
    private val repository: ConnectorRepository,
    private val onOpenUrl: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        loadingIdState.value = connector.id
        errorState.value = null
        scope.launch {
            // On success the returned string is passed to onOpenUrl. On failure the exception's
            // message, which may be null, becomes the error.
            repository.authorize(connector.id).onSuccess(onOpenUrl)
                .onFailure { errorState.value = it.message }
            // This runs after either Result, so the loading mark is cleared whether authorization
            // succeeded or not.
            loadingIdState.value = null
        }
    }
}
