/*
 * Holds one search hit: title, URL and snippet, each defaulting to empty.
 */
package fr.torrevo.ia.zenith.horizon.app.data.model

data class MiaSearchResult(
    val title:   String = "",
    val url:     String = "",
    val snippet: String = ""
)
