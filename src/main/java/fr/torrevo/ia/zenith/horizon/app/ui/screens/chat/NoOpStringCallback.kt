/*
 * String callback that ignores its argument and does nothing.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

object NoOpStringCallback : (String) -> Unit {
    override fun invoke(p1: String) {
    }
}
