package fr.torrevo.ia.zenith.horizon.app.data.model

// --------------------------------------------------------------------------
// Enums
// --------------------------------------------------------------------------
enum class PlanTier { FREE, PLUS, PRO, CLUB }
