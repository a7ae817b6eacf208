/*
 * Authorization request body naming the connector, the user id and the return address.
 */
package fr.torrevo.ia.zenith.horizon.app.data.connectors

data class ConnectorAuthorizeRequest(
    val connectorId: String,
    val uid: String,
    val returnUrl: String
)
