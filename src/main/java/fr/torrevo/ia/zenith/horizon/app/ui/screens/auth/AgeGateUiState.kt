/*
 * Birth-date form state; fields stay raw text until submit parses them.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.auth

data class AgeGateUiState(
    val day: String = "",
    val month: String = "",
    val year: String = "",
    val isLoading: Boolean = false,
    val error: String? = null
)
