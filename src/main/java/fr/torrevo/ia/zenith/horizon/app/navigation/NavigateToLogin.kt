/*
 * Opens login after popping main inclusively, so back does not return to main.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.navigation.NavHostController

internal class NavigateToLogin(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(ROUTE_LOGIN, MainPopUpOptions)
    }
}
