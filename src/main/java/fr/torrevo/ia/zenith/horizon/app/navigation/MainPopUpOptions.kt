/*
 * Clears the main route and everything stacked on it before the next navigation.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.navigation.NavOptionsBuilder

internal object MainPopUpOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo(ROUTE_MAIN, MainInclusiveBuilder)
    }
}
