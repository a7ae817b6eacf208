/*
 * Authorization reply carrying either the address to open or an error message.
 */
package fr.torrevo.ia.zenith.horizon.app.data.connectors

data class ConnectorAuthorizeResponse(
    val authorizeUrl: String? = null,
    val error: String? = null
)
