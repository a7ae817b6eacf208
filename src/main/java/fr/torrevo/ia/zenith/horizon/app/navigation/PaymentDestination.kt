/*
 * Shows PaymentScreen for the payment route, giving it a back callback built from this
 * destination's controller.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import fr.torrevo.ia.zenith.horizon.app.ui.screens.payment.PaymentScreen

class PaymentDestination(private val navController: NavHostController) {

    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Calling onBack pops the top back-stack entry, which returns to the previous screen.
        PaymentScreen(onBack = PaymentBackAction(navController))
    }

}
