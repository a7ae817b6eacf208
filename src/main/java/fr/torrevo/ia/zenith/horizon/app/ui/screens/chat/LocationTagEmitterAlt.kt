/*
 * Same as LocationTagEmitter: emits a Location event for each match and returns an empty
 * replacement string.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.ui.components.system.MiaTagBus
import fr.torrevo.ia.zenith.horizon.app.ui.components.system.MiaTagEvent

internal val LocationTagEmitterAlt      = fun(m: MatchResult): String { MiaTagBus.emit(MiaTagEvent.Location);        return "" }
