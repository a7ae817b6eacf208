/*
 * Opens main after removing the age gate, so back cannot reopen the gate.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.navigation.NavHostController

internal class NavigateToMain(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(ROUTE_MAIN, AgeGatePopUpOptions)
    }
}
