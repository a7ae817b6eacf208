package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.navigation.NavOptionsBuilder

internal object BannedAgeGatePopUpOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        // Going back from the banned screen cannot return to the age gate.
        navigate.popUpTo(ROUTE_AGE_GATE, BannedAgeGateInclusiveBuilder)
        // The ban listener may have opened "banned" already; no second entry is stacked then.
        navigate.launchSingleTop = true
    }
}
