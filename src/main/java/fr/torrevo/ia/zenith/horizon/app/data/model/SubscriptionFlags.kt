package fr.torrevo.ia.zenith.horizon.app.data.model

/**
 * Miroir local minimal des drapeaux d'abonnement.
 */
data class SubscriptionFlags(
    val free: String = "yes",
    val plus: String = "none",
    val pro: String = "none",
    val updatedAt: Long = System.currentTimeMillis(),
    // --- Club Membre ---
    val club: String = "none",
    val clubPlanName: String? = null,
)
