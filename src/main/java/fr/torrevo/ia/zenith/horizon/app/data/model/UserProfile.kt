package fr.torrevo.ia.zenith.horizon.app.data.model

/**
 * Profil utilisateur.
 */
data class UserProfile(
    val uid: String = "",
    val email: String = "",
    val displayName: String = "",
    val plan: PlanTier = PlanTier.FREE,
    val messagesUsedToday: Int = 0,
    val messagesUsageDate: String? = null,
    val age: Int? = null, // Âge de l'utilisateur
    // Date de naissance complète
    val birthDay: Int? = null,   // 1-31
    val birthMonth: Int? = null, // 1-12
    val birthYear: Int? = null,  // ex: 1995
    val banned: Boolean = false,
    val banReason: String? = null,
)
