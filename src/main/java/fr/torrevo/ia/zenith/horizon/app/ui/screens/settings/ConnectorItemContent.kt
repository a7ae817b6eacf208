package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import fr.torrevo.ia.zenith.horizon.app.data.connectors.ConnectorDefinition

// Item content of the connector list: one row per connector, selecting it on click.
internal fun ConnectorItemContent(
    items: List<ConnectorDefinition>,
    connectedState: MutableState<Set<String>>,
    loadingIdState: MutableState<String?>,
    selectedState: MutableState<ConnectorDefinition?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val connector = items.get(index)
    val isConnected = connectedState.value.contains(connector.id)
    val isLoading: Boolean = loadingIdState.value == connector.id
    val onClick: () -> Unit = remember(connector) { { selectedState.value = connector } }
    ConnectorRow(
        connector,
        isConnected,
        isLoading,
        onClick
    )
}
