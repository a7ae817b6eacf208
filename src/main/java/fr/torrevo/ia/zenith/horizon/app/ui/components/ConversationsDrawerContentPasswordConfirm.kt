/*
 * Confirms the password dialog: it passes on a password only if it is not blank, and it closes the
 * dialog either way.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.runtime.MutableState

internal class ConversationsDrawerContentPasswordConfirm(private val onSetPrivate: (String) -> Unit, private val password: MutableState<String>, private val showPasswordDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Empty or whitespace-only input is ignored.
        if (password.value.isNotBlank()) onSetPrivate(password.value)
        showPasswordDialog.value = false
    }
}
