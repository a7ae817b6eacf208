/*
 * Writes each new search text into the shared query state, which recomposes whatever reads it.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.runtime.MutableState

internal class SearchQueryListener(private val query: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        query.value = value
    }
}
