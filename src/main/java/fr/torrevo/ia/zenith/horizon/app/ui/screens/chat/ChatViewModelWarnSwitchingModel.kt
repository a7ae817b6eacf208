/*
 * Shows a warning notification first, then rewrites the last message as a model-switch notice that
 * keeps isLoading true and clears isError.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NotificationCenter

internal fun ChatViewModel.warnSwitchingModel() {
    NotificationCenter.warning(
        title = "Une erreur est survenue avec Mia AI",
        message = "Nous ne pouvons pas contacter le modèle. Demande de switch en cours vers Groq Qwen…",
    )
    updateLastMessage(SwitchingModelMessageUpdate)
}
