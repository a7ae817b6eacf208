/*
 * Inclusive popUpTo setting for leaving the age gate toward the banned route.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.navigation.PopUpToBuilder

internal object BannedAgeGateInclusiveBuilder : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
