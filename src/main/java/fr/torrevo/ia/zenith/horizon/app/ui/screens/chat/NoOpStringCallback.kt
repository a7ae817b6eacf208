package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import kotlin.Unit

/**
 * Discards its argument; fits wherever a string callback is required but unused.
 */
object NoOpStringCallback : Function1<String, Unit> {
    override fun invoke(p1: String) {
    }
}
