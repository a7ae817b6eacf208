package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.ui.components.system.MiaTagBus
import fr.torrevo.ia.zenith.horizon.app.ui.components.system.MiaTagEvent

// Tag de localisation → émet MiaTagEvent.Location et retire le tag du texte
internal val LocationTagEmitter         = fun(m: MatchResult): String { MiaTagBus.emit(MiaTagEvent.Location);        return "" }
