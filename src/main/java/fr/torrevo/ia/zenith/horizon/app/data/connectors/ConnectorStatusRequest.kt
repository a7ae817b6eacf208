/*
 * Request body naming the connector whose status is checked for the given user.
 */
package fr.torrevo.ia.zenith.horizon.app.data.connectors

data class ConnectorStatusRequest(
    val connectorId: String,
    val uid: String,
)
