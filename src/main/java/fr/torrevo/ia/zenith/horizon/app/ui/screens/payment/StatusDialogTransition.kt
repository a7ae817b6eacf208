/*
 * Transition for string-keyed animated content: incoming content fades and scales in over 220 ms,
 * while outgoing content fades and scales out over 160 ms.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.payment

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

internal object StatusDialogTransition : (AnimatedContentTransitionScope<String>) -> ContentTransform {
    /**
     * The scope is ignored, so every key change gets this same transition.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<String>): ContentTransform =
        (fadeIn(tween(220)) + scaleIn(tween(220))) togetherWith
            (fadeOut(tween(160)) + scaleOut(tween(160)))
}
