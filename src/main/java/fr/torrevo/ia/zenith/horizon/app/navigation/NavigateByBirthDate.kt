package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.navigation.NavHostController
import com.google.firebase.auth.FirebaseUser
import fr.torrevo.ia.zenith.horizon.app.data.repository.UserRepository

suspend fun navigateByBirthDate(
    userRepository: UserRepository,
    user: FirebaseUser,
    navController: NavHostController
) {
    // A failed lookup counts as no birth date needed, so errors lead to main, as on the launch
    // path.
    val needsBirthDate = try { userRepository.needsBirthDate(user.uid) } catch (_: Exception) { false }
    // After sign-in, the user goes to the age gate or main, and login is popped so Back cannot
    // return to it.
    val destination = if (needsBirthDate) ROUTE_AGE_GATE else ROUTE_MAIN
    navController.navigate(destination) {
        popUpTo(ROUTE_LOGIN) { inclusive = true }
    }
}
