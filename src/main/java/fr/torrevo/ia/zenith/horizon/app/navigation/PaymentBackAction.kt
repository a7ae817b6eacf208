/*
 * Pops the navigation back stack when invoked, so it can serve as a plain () -> Unit callback.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.navigation.NavHostController

class PaymentBackAction(private val navController: NavHostController) : () -> Unit {

    override fun invoke() {
        navController.popBackStack()
    }

}
