/*
 * Makes popUpTo drop the banned entry itself when leaving that route.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.navigation.PopUpToBuilder

internal object BannedInclusiveBuilder : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
