package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.google.firebase.auth.FirebaseAuth
import fr.torrevo.ia.zenith.horizon.app.data.repository.UserRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoginResultHandler(
    private val navController: NavHostController,
    private val scope: CoroutineScope,
    private val userRepository: UserRepository,
    private val banReason: MutableState<String?>,
) : (Boolean) -> Unit {
    /**
     * Reads the current Firebase user each time it is invoked, not when it is constructed.
     */
    override fun invoke(rejected: Boolean) {
        val user = FirebaseAuth.getInstance().currentUser
        when {
            // A rejection or a missing user both lead to the age gate; navigateByBirthDate runs only
            // with a non-null user.
            rejected || user == null -> navController.navigate(ROUTE_AGE_GATE, LoginNavOptions)
            else -> {
                scope.launch {
                    // The ban listener does nothing on the login screen, so a banned profile is routed
                    // here, as at launch.
                    val profile = userRepository.getProfile(user.uid)
                    if (profile?.banned == true) {
                        banReason.value = profile.banReason
                        navController.navigate(ROUTE_BANNED) { popUpTo(ROUTE_LOGIN) { inclusive = true } }
                    } else {
                        navigateByBirthDate(userRepository = userRepository, user = user, navController = navController)
                    }
                }
            }
        }
    }
}
