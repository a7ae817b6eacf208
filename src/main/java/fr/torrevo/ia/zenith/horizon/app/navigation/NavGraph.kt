package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import com.google.firebase.auth.FirebaseAuth

import fr.torrevo.ia.zenith.horizon.app.data.repository.UserRepository
import fr.torrevo.ia.zenith.horizon.app.ui.theme.ThemeViewModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
fun MiaNavGraph(themeViewModel: ThemeViewModel) {
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()

    // One repository per composition, shared by the launch and login screens.
    val repository = remember { UserRepository() }
    // Raison du bannissement, alimentée par le listener temps-réel.
    val banReason = remember { mutableStateOf<String?>(null) }

    // Surveillance réactive du ban : si un compte est banni pendant
    // qu'il est connecté, on le renvoie immédiatement sur l'écran de bannissement.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    // Route lue au moment de chaque émission, pas à l'enregistrement du listener.
    val currentRouteState = rememberUpdatedState(currentRoute)
    // Keyed on Unit, so the listener is registered once per composition, and onDispose unregisters
    // it so it never outlives the graph.
    DisposableEffect(Unit) {
        // Each auth event replaces the previous account's collector, so only the current one watches.
        var banWatch: Job? = null
        val listener = FirebaseAuth.AuthStateListener { auth ->
            banWatch?.cancel()
            val uid = auth.currentUser?.uid ?: return@AuthStateListener
            banWatch = scope.launch {
                try {
                    repository.banStatus(uid).collect { profile ->
                        val banned = profile?.banned == true
                        val route = currentRouteState.value
                        // The reason is kept even when the age gate has already opened "banned".
                        if (banned) banReason.value = profile?.banReason
                        // Nothing happens while on the login screen, and skipping "banned" stops
                        // each new emission from navigating again.
                        if (banned && route != ROUTE_BANNED && route != ROUTE_LOGIN) {
                            // popUpTo(0) pops the whole back stack, so Back cannot return to the
                            // screen shown before the ban.
                            navController.navigate(ROUTE_BANNED) { popUpTo(0) }
                        }
                    }
                } catch (e: Exception) {
                    // Les erreurs du flux temps-réel sont ignorées.
                }
            }
        }
        FirebaseAuth.getInstance().addAuthStateListener(listener)
        onDispose { FirebaseAuth.getInstance().removeAuthStateListener(listener) }
    }

    NavHost(navController = navController, startDestination = ROUTE_LAUNCH) {
        composable(ROUTE_LAUNCH) { LaunchDestination(this, it, navController, scope, repository, banReason) }
        composable(ROUTE_LOGIN) { with(LoginDestination(navController, scope, repository, banReason)) { this@composable(it) } }
        composable(ROUTE_AGE_GATE) { with(AgeGateDestination(navController)) { this@composable(it) } }
        composable(ROUTE_BANNED) { with(BannedDestination(banReason, navController)) { this@composable(it) } }
        composable(ROUTE_MAIN) { MainScreenDestination(themeViewModel, navController).Content(this, it) }
        composable(ROUTE_PAYMENT) { PaymentDestination(navController).Content(this, it) }
    }
}
