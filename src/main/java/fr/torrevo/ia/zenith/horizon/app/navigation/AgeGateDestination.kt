/*
 * Renders the age gate screen for a navigation entry, sending acceptance to the main route and
 * rejection to the banned route.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fr.torrevo.ia.zenith.horizon.app.ui.screens.auth.AgeGateScreen

internal class AgeGateDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // New callback objects are built on each recomposition; both act on the same controller.
        AgeGateScreen(
            onAccepted = NavigateToMain(navController),
            onRejected = NavigateToBanned(navController),
        )
    }
}
