/*
 * Runs the delete callback, then closes the row menu by setting the shared showMenu flag to false.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.runtime.MutableState

internal class ConversationsDrawerContentDeleteMenuClick(private val onDelete: () -> Unit, private val showMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        onDelete()
        showMenu.value = false
    }
}
