/*
 * Makes popUpTo remove its target route too, not only entries above it.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.navigation.PopUpToBuilder

internal object AgeGateInclusiveBuilder : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
