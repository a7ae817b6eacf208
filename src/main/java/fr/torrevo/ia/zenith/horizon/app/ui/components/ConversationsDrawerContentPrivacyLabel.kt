/*
 * Composable menu label chosen by isPrivate: a private conversation shows the change-password
 * text, and any other conversation shows the make-private text.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import fr.torrevo.ia.zenith.horizon.app.data.model.Conversation

internal class ConversationsDrawerContentPrivacyLabel(private val conversation: Conversation) {
    @Composable
    operator fun invoke() {
        Text(if (conversation.isPrivate) "Modifier le mot de passe" else "Rendre privée")
    }
}
