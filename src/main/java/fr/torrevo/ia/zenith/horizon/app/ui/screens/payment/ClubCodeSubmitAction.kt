/*
 * Submit callback that reads the shared club code at call time and passes it on with surrounding
 * whitespace trimmed.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.payment

import androidx.compose.runtime.MutableState

internal class ClubCodeSubmitAction(
    private val onSubmit: (String) -> Unit,
    private val code: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onSubmit(code.value.trim())
    }
}
