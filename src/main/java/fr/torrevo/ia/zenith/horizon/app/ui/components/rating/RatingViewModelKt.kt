package fr.torrevo.ia.zenith.horizon.app.ui.components.rating

// Rating triggers — show after this many successful exchanges, then re-ask after this
// cooldown unless the user opted out.
internal const val EXCHANGES_THRESHOLD = 6

/**
 * Seven days: 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms.
 */
internal const val COOLDOWN_MILLIS: Long = 1000L * 60 * 60 * 24 * 7
