package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import kotlin.Unit

/**
 * Shared stateless callback that ignores every string it receives.
 */
object NoOpStringHandler : Function1<String, Unit> {
    override fun invoke(p1: String) {
    }
}
