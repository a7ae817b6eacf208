package fr.torrevo.ia.zenith.horizon.app.ui.screens.payment

// ── Modèles ───────────────────────────────────────────────────────────────────

enum class PaymentStatus { CONFIRMING, SUCCESS }
