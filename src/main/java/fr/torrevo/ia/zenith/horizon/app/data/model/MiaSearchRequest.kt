/*
 * Search request whose safeSearch flag defaults to true and serializes as safe_search.
 */
package fr.torrevo.ia.zenith.horizon.app.data.model

import com.google.gson.annotations.SerializedName

data class MiaSearchRequest(
    val query: String,
    val uid: String? = null,
    @SerializedName("safe_search") val safeSearch: Boolean = true
)
