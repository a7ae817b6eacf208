/*
 * Privacy menu action that opens the password dialog and closes the row menu by setting both
 * shared state flags.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.runtime.MutableState

internal class ConversationsDrawerContentPrivacyMenuClick(private val showPasswordDialog: MutableState<Boolean>, private val showMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showPasswordDialog.value = true; showMenu.value = false
    }
}
