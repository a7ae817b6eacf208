/*
 * Emits a Bluetooth event on the tag bus for each match and returns an empty replacement string.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.ui.components.system.MiaTagBus
import fr.torrevo.ia.zenith.horizon.app.ui.components.system.MiaTagEvent

internal val BluetoothTagEmitter        = fun(m: MatchResult): String { MiaTagBus.emit(MiaTagEvent.Bluetooth);       return "" }
