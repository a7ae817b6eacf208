/*
 * Dismiss handler that only hides the password dialog. The typed password state is left unchanged.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.runtime.MutableState

internal class ConversationsDrawerContentPasswordDismiss(private val showPasswordDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showPasswordDialog.value = false
    }
}
