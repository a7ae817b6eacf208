package fr.torrevo.ia.zenith.horizon.app.ui.screens.payment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * When selected, the fixed text replaces label entirely, so the plan's own name is not shown.
 */
internal class SubscriptionLabelContent(
    private val selected: Boolean,
    private val label: String,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Afficher "✓ Ton plan actuel" pour le plan sélectionné,
        // le label normal pour les autres
        Text(if (selected) "✓ Ton plan actuel" else label)
    }
}
