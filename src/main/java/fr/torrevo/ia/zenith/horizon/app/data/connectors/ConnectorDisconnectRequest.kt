/*
 * Disconnect request body naming the connector and the user id.
 */
package fr.torrevo.ia.zenith.horizon.app.data.connectors

data class ConnectorDisconnectRequest(
    val connectorId: String,
    val uid: String
)
