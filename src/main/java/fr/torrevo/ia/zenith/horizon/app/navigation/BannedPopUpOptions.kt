/*
 * Removes the banned entry and all above it before pushing the next route.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.navigation.NavOptionsBuilder

internal object BannedPopUpOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo(ROUTE_BANNED, BannedInclusiveBuilder)
    }
}
