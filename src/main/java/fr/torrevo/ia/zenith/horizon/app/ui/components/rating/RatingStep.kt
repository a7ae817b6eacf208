package fr.torrevo.ia.zenith.horizon.app.ui.components.rating

/** Where the rating flow currently is. */
sealed class RatingStep {
    data object Hidden : RatingStep()
    data object PickStars : RatingStep()
    /** Stars < 4 — ask the user for a quick note before closing out. */
    data class Feedback(val stars: Int) : RatingStep()
    /**
     * Reached only through submitFeedback; closeThankYou returns to Hidden.
     */
    data object ThankYou : RatingStep()
}
