/*
 * A reusable nav-options block, passed wherever a NavOptionsBuilder lambda is taken, that removes
 * login and everything above it from the back stack.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.navigation.NavOptionsBuilder

object LoginNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptions: NavOptionsBuilder) {
        navOptions.popUpTo(ROUTE_LOGIN) { inclusive = true }
    }
}
