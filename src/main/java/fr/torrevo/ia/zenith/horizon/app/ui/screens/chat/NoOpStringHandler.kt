/*
 * A second string callback that discards its argument with no effect.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

object NoOpStringHandler : (String) -> Unit {
    override fun invoke(p1: String) {
    }
}
