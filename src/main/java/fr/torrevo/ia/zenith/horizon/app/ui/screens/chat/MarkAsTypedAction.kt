/*
 * Callback that stores true under msg's id in the shared alreadyTyped map; repeated calls rewrite
 * the same entry.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import androidx.compose.runtime.snapshots.SnapshotStateMap
import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage

class MarkAsTypedAction(
    private val alreadyTyped: SnapshotStateMap<String, Boolean>,
    private val msg: ChatMessage
) : () -> Unit {
    override fun invoke() {
        alreadyTyped[msg.id] = true
    }
}
