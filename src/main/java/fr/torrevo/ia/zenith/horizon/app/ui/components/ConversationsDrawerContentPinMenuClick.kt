/*
 * Runs the pin toggle callback, then closes the row menu by clearing the shared showMenu flag.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.runtime.MutableState

internal class ConversationsDrawerContentPinMenuClick(private val onTogglePin: () -> Unit, private val showMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        onTogglePin(); showMenu.value = false
    }
}
