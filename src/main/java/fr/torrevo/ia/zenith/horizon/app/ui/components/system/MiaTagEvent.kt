/*
 * A closed set of events sent through the tag bus; OpenApp and Error carry a payload.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components.system

sealed class MiaTagEvent {
    data object Bluetooth : MiaTagEvent()
    data object Location : MiaTagEvent()
    data class OpenApp(val packageName: String) : MiaTagEvent()
    data class Error(val message: String) : MiaTagEvent()
}
