/*
 * Text field change handler that writes each typed value into the shared password state.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.runtime.MutableState

internal class ConversationsDrawerContentPasswordChange(private val password: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        password.value = value
    }
}
