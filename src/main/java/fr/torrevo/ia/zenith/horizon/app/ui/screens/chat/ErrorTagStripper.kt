package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.ui.components.system.MiaTagBus
import fr.torrevo.ia.zenith.horizon.app.ui.components.system.MiaTagEvent

// Tag d'erreur → émet MiaTagEvent.Error et retire le tag du texte
internal val ErrorTagStripper = fun(m: MatchResult): String {
    // The pattern must define group 1; its trimmed text becomes the error.
    MiaTagBus.emit(MiaTagEvent.Error(m.groupValues[1].trim()))
    return ""
}
