/*
 * Pushes the payment route on top, keeping the current entry for back navigation.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.navigation.NavHostController

internal class NavigateToPayment(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(ROUTE_PAYMENT)
    }
}
