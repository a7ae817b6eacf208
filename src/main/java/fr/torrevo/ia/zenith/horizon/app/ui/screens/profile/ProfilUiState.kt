/*
 * Immutable snapshot of the profile screen; the defaults stand until a load replaces fields
 * through copy.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.profile

import fr.torrevo.ia.zenith.horizon.app.data.model.PlanTier

data class ProfilUiState(
    val email: String = "",
    val plan: PlanTier = PlanTier.FREE,
    val messagesUsedToday: Int = 0,
    val banned: Boolean = false
)
