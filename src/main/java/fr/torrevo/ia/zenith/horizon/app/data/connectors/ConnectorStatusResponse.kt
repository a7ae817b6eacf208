/*
 * Connection state of a connector; any field absent from the response falls back to its default.
 */
package fr.torrevo.ia.zenith.horizon.app.data.connectors

data class ConnectorStatusResponse(
    val connected: Boolean = false,
    val accountLabel: String? = null,
    val error: String? = null,
)
