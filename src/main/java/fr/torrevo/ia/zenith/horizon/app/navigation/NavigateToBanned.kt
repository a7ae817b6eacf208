/*
 * Opens the banned route, dropping the age gate and keeping a single banned entry on top.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.navigation.NavHostController

internal class NavigateToBanned(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(ROUTE_BANNED, BannedAgeGatePopUpOptions)
    }
}
