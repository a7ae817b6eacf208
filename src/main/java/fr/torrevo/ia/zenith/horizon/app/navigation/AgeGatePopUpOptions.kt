/*
 * Clears the back stack down to and including the age gate before navigating.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.navigation.NavOptionsBuilder

internal object AgeGatePopUpOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo(ROUTE_AGE_GATE, AgeGateInclusiveBuilder)
    }
}
