/*
 * Emits OpenApp with capture group 1 trimmed and returns an empty string. The pattern must have a
 * capture group.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.ui.components.system.MiaTagBus
import fr.torrevo.ia.zenith.horizon.app.ui.components.system.MiaTagEvent

internal val OpenAppTagEmitter          = fun(m: MatchResult): String { MiaTagBus.emit(MiaTagEvent.OpenApp(m.groupValues[1].trim())); return "" }
