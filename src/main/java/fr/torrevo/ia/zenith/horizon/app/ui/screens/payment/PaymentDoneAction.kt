/*
 * Invokes the optional done handler, and does nothing when none was given.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.payment

internal class PaymentDoneAction(
    private val onDone: (() -> Unit)?,
) : () -> Unit {
    override fun invoke() {
        onDone?.invoke()
    }
}
