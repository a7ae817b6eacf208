/*
 * Result of a connector action, such as disconnect, with an optional error message.
 */
package fr.torrevo.ia.zenith.horizon.app.data.connectors

data class ConnectorActionResponse(
    val success: Boolean = false,
    val error: String? = null
)
