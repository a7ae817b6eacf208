/*
 * Moves the user off the launch screen once LaunchScreen calls onNavigate. Signed-out users go to
 * login, while signed-in users have their profile checked in the given coroutine scope and go to
 * the banned screen, the age gate or main. Every branch pops the launch route inclusively, so Back
 * never returns to it. The ban reason is written into the shared MutableState before navigating,
 * so the banned screen can read it.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.google.firebase.auth.FirebaseAuth
import fr.torrevo.ia.zenith.horizon.app.LaunchScreen
import fr.torrevo.ia.zenith.horizon.app.data.repository.UserRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LaunchDestination(
    animatedScope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
    coroutineScope: CoroutineScope,
    userRepository: UserRepository,
    banReason: MutableState<String?>
) {
    LaunchScreen(
        onNavigate = {
            val user = FirebaseAuth.getInstance().currentUser
            if (user == null) {
                navController.navigate(ROUTE_LOGIN) {
                    popUpTo(ROUTE_LAUNCH) { inclusive = true }
                }
            } else {
                // The profile and birth-date lookups run here, and navigation happens only after
                // they return.
                coroutineScope.launch {
                    try {
                        val profile = userRepository.getProfile(user.uid)
                        // Only an explicit true blocks the user, so a null profile or a null or
                        // false flag falls through to the birth-date check.
                        if (profile?.banned == true) {
                            banReason.value = profile.banReason
                            navController.navigate(ROUTE_BANNED) {
                                popUpTo(ROUTE_LAUNCH) { inclusive = true }
                                // The ban listener may have opened "banned" already; no second entry is stacked then.
                                launchSingleTop = true
                            }
                            // Without this return, the birth-date check and a second navigation
                            // would still run after a banned user was sent off.
                            return@launch
                        }
                        // The birth date is checked only for users who are not banned, and a
                        // failure here also lands in the catch and goes to main.
                        val needsBirthDate = userRepository.needsBirthDate(user.uid)
                        if (needsBirthDate) {
                            navController.navigate(ROUTE_AGE_GATE) {
                                popUpTo(ROUTE_LAUNCH) { inclusive = true }
                            }
                        } else {
                            navController.navigate(ROUTE_MAIN) {
                                popUpTo(ROUTE_LAUNCH) { inclusive = true }
                            }
                        }
                    } catch (e: Exception) {
                        // Any failure while checking the profile falls back to the main screen
                        navController.navigate(ROUTE_MAIN) {
                            popUpTo(ROUTE_LAUNCH) { inclusive = true }
                        }
                    }
                }
            }
        }
    )
}
