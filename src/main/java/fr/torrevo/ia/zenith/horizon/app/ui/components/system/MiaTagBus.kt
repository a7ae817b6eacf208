/*
 * Shares the latest tag event with collectors; each emit overwrites any unread one.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components.system

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object MiaTagBus {
    private val _event = MutableStateFlow<MiaTagEvent?>(null)
    val event: StateFlow<MiaTagEvent?> = _event.asStateFlow()

    fun emit(event: MiaTagEvent) {
        _event.value = event
    }

    /**
     * Clearing lets an equal event, such as Bluetooth again, reach collectors anew.
     */
    fun clear() {
        _event.value = null
    }
}
