/*
 * A zero-argument callback whose invocation has no effect.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.payment

internal object PlanPickerNoOp : () -> Unit {
    override fun invoke() = Unit
}
