/*
 * Makes popUpTo remove the main entry itself, not just entries above.
 */
package fr.torrevo.ia.zenith.horizon.app.navigation

import androidx.navigation.PopUpToBuilder

internal object MainInclusiveBuilder : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
