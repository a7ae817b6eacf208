/*
 * Selector that returns a ChatMessage's id, widened to Any?.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage

object MessageIdSelector : (ChatMessage) -> Any? {
    override fun invoke(p1: ChatMessage): Any? {
        return p1.id
    }
}
