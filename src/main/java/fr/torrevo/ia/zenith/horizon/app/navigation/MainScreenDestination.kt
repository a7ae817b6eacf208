/*
 * Shows MainScreen for its navigation route, passing the theme view model it was built with.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fr.torrevo.ia.zenith.horizon.app.ui.MainScreen
import fr.torrevo.ia.zenith.horizon.app.ui.theme.ThemeViewModel

class MainScreenDestination (
    private val themeViewModel: ThemeViewModel,
    private val navController: NavHostController
) {

    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Both navigation callbacks are built from the same controller this destination holds.
        MainScreen(
            themeViewModel,
            NavigateToLogin(navController),
            NavigateToPayment(navController)
        )
    }

}
