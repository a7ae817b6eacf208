/*
 * Describes one connector by provider, name, category, description, id and capability.
 */
package fr.torrevo.ia.zenith.horizon.app.data.connectors

data class ConnectorDefinition(
    val provider: String,
    val name: String,
    val category: String,
    val description: String,
    val id: String,
    val capability: String
)
