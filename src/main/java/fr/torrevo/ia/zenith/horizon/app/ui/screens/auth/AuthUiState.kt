/*
 * Plain form state whose defaults describe an empty, idle form with no error.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.auth

data class AuthUiState(
    val email: String = "",
    val password: String = "",
    val isSignUp: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val emailLinkSent: Boolean = false
)
