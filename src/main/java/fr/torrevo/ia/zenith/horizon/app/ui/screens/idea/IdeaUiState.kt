/*
 * Snapshot of the idea form: typed text, send in progress, and success.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.idea

data class IdeaUiState(
    val text: String = "",
    val isSending: Boolean = false,
    val submitted: Boolean = false
)
