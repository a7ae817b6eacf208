package fr.torrevo.ia.zenith.horizon.app.ui.components.rating

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fr.torrevo.ia.zenith.horizon.app.data.local.PreferencesRepository
import fr.torrevo.ia.zenith.horizon.app.data.repository.FeedbackRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Drives the rating flow: tracks successful exchanges across sessions, decides when to
 * show the dialog, persists the user's choice ("later" cooldown, "never ask again",
 * "rated"), and submits feedback via [FeedbackRepository].
 */
class RatingViewModel(app: Application) : AndroidViewModel(app) {

    private val prefs = PreferencesRepository(app)
    private val feedbackRepository = FeedbackRepository()

    private val _step = MutableStateFlow<RatingStep>(RatingStep.Hidden)
    val step: StateFlow<RatingStep> = _step.asStateFlow()

    /**
     * Bumps the successful-exchange counter and shows the star picker once the threshold
     * is reached, unless the user already rated, opted out, or is still in the cooldown.
     */
    fun recordSuccessfulExchange() {
        viewModelScope.launch {
            val totalExchanges = prefs.incrementSuccessfulExchanges()
            // The counter keeps growing past the threshold, so every later exchange re-runs these
            // checks.
            if (totalExchanges < EXCHANGES_THRESHOLD) return@launch

            val alreadyRated = prefs.hasRated.first()
            val neverAsk = prefs.neverAskRating.first()
            if (alreadyRated || neverAsk) return@launch

            val lastPrompt = prefs.lastRatingPromptAt.first()
            val cooldownElapsed = System.currentTimeMillis() - lastPrompt
            // A stored 0 means "later" was never chosen, so no cooldown applies yet.
            if (lastPrompt != 0L && cooldownElapsed <= COOLDOWN_MILLIS) return@launch

            // StateFlow drops equal values, so setting PickStars while it is already shown emits
            // nothing new.
            _step.value = RatingStep.PickStars
        }
    }

    /**
     * Called when the user taps a star rating. Returns `true` for 4★ and above (the prompt
     * is marked as rated and hidden); otherwise the dialog advances to the Feedback step.
     */
    fun onStarsSelected(stars: Int): Boolean {
        // Four stars and up skip the feedback step and count as rated at once.
        return if (stars >= 4) {
            markResolvedAsRated()
            true
        } else {
            _step.value = RatingStep.Feedback(stars)
            false
        }
    }

    fun submitFeedback(stars: Int, comment: String) {
        viewModelScope.launch {
            try {
                feedbackRepository.submitRatingFeedback(stars, comment)
            } catch (e: Exception) {
                // Failures are ignored; the prompt is still marked as rated below.
            }
            // Set even when the submission threw, so the user is not asked again.
            prefs.setHasRated(true)
            _step.value = RatingStep.ThankYou
        }
    }

    /** Records the prompt time so the dialog is re-shown only after [COOLDOWN_MILLIS]. */
    fun dismissLater() {
        // The step hides at once, while the timestamp write finishes later on viewModelScope.
        viewModelScope.launch { prefs.setLastRatingPromptAt(System.currentTimeMillis()) }
        _step.value = RatingStep.Hidden
    }

    /** Never prompt again. */
    fun neverAskAgain() {
        viewModelScope.launch { prefs.setNeverAskRating(true) }
        _step.value = RatingStep.Hidden
    }

    /** Dismiss the ThankYou step. */
    fun closeThankYou() {
        _step.value = RatingStep.Hidden
    }

    private fun markResolvedAsRated() {
        viewModelScope.launch { prefs.setHasRated(true) }
        _step.value = RatingStep.Hidden
    }
}

// Rating triggers — show after this many successful exchanges, then re-ask after this
// cooldown unless the user opted out.
internal const val EXCHANGES_THRESHOLD = 6

/**
 * Seven days: 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms.
 */
internal const val COOLDOWN_MILLIS: Long = 1000L * 60 * 60 * 24 * 7
