/*
 * Search reply holding a results list, empty by default, and an optional error.
 */
package fr.torrevo.ia.zenith.horizon.app.data.model

data class MiaSearchResponse(
    val results: List<MiaSearchResult> = emptyList(),
    val error: String? = null
)
