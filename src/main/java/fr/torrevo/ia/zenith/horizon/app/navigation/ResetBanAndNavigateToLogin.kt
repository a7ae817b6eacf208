/*
 * Clears the stored ban reason, then opens login with the banned entry popped.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal class ResetBanAndNavigateToLogin(
    private val navController: NavHostController,
    private val banReason: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Cleared first so the shared state holds no ban once login appears.
        banReason.value = null
        navController.navigate(ROUTE_LOGIN, BannedPopUpOptions)
    }
}
