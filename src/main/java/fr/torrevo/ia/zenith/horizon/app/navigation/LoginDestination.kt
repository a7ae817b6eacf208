/*
 * Shows the login screen and gives its result to a handler routing to the age gate, banned screen
 * or birth-date check.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fr.torrevo.ia.zenith.horizon.app.data.repository.UserRepository
import fr.torrevo.ia.zenith.horizon.app.ui.screens.auth.LoginScreen
import kotlinx.coroutines.CoroutineScope

/**
 * These fields only pass through to the handler, which loads the profile in this scope and stores
 * any ban reason.
 */
internal class LoginDestination(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val userRepository: UserRepository,
    private val banReason: MutableState<String?>,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        LoginScreen(onLoginResult = LoginResultHandler(navController, scope, userRepository, banReason))
    }
}
