package fr.torrevo.ia.zenith.horizon.app.data.model

// --------------------------------------------------------------------------
// Enums
// --------------------------------------------------------------------------
enum class Role     { USER, ASSISTANT }
