/*
 * Shows the banned screen with the shared ban reason, and on the login request clears that reason
 * and opens login.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fr.torrevo.ia.zenith.horizon.app.ui.screens.auth.BannedScreen

/**
 * banReason is state shared with the login flow, which fills it before navigating here; a null
 * reaches the screen unchanged.
 */
internal class BannedDestination(
    private val banReason: MutableState<String?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        BannedScreen(
            reason = banReason.value,
            onGoToLogin = ResetBanAndNavigateToLogin(navController, banReason),
        )
    }
}
