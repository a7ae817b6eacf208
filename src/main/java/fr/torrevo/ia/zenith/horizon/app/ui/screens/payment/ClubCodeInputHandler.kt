/*
 * Input callback that writes each entered club code into shared state, upper-cased using
 * locale-independent rules.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.payment

import androidx.compose.runtime.MutableState
import java.util.Locale

internal class ClubCodeInputHandler(
    private val code: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(input: String) {
        code.value = input.uppercase(Locale.ROOT)
    }
}
