/*
 * Draws one conversation in the drawer. A pin marker and a lock marker appear when those flags are
 * set, followed by the title and, only for non-private conversations, the last message. Three
 * pieces of remembered state drive the row: whether the options menu is open, whether the password
 * dialog shows, and the password being typed. The click handlers for the menu items and dialog
 * buttons come from ConversationsDrawerContent factories. Each factory receives these state
 * holders together with the callbacks passed in by the caller.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.data.model.Conversation
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaDanger

/** One drawer row: opens on click; its menu pins, makes private (password dialog) or deletes. */
@Composable
fun DrawerConversationRow(
    conversation: Conversation,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    onTogglePin: () -> Unit,
    onSetPrivate: (String) -> Unit
) {
    // These holders are not keyed, so they survive recomposition as long as this row stays at the
    // same place in composition.
    val showMenu = remember { mutableStateOf(false) }
    val showPasswordDialog = remember { mutableStateOf(false) }
    // The typed password is kept here as plain text and reaches the caller only through the
    // confirm handler.
    val password = remember { mutableStateOf("") }
    // Both label objects are rebuilt only when a different conversation value is passed in;
    // otherwise the remembered ones are reused.
    val pinLabel = remember(conversation) { ConversationsDrawerContentPinLabel(conversation) }
    val privacyLabel = remember(conversation) { ConversationsDrawerContentPrivacyLabel(conversation) }

    // Surface onClick makes the whole row open the conversation. The IconButton inside handles its
    // own taps, so opening the menu does not trigger onClick.
    Surface(onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), tonalElevation = 1.dp) {
        Row(Modifier.padding(start = 12.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column all the width the menu button leaves. The button
            // stays at the end and long titles cut off at one line.
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // When both flags are set, both markers show, pin first.
                    if (conversation.pinned) {
                        Icon(Icons.Filled.PushPin, contentDescription = "Épinglée", tint = MiaAccent, modifier = Modifier.size(14.dp))
                        Spacer(Modifier.width(4.dp))
                    }
                    if (conversation.isPrivate) {
                        Icon(Icons.Filled.Lock, contentDescription = "Privée", tint = MiaAccent, modifier = Modifier.size(14.dp))
                        Spacer(Modifier.width(4.dp))
                    }
                    Text(conversation.title, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                // A private conversation does not show its last message in the list.
                if (!conversation.isPrivate && conversation.lastMessage.isNotBlank()) {
                    Text(
                        conversation.lastMessage,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // The menu is placed in the same Box as its button, so it opens anchored at that
            // button.
            Box {
                IconButton(onClick = { showMenu.value = true }) { Icon(Icons.Filled.MoreVert, contentDescription = "Options") }
                DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                    // Each handler gets showMenu so it can close the menu. The privacy item
                    // receives showPasswordDialog, not onSetPrivate: the password is collected
                    // first, in the dialog.
                    DropdownMenuItem(text = { pinLabel() }, onClick = ConversationsDrawerContentPinMenuClick(onTogglePin, showMenu))
                    DropdownMenuItem(text = { privacyLabel() }, onClick = ConversationsDrawerContentPrivacyMenuClick(showPasswordDialog, showMenu))
                    DropdownMenuItem(text = { Text("Supprimer", color = MiaDanger) }, onClick = ConversationsDrawerContentDeleteMenuClick(onDelete, showMenu))
                }
            }
        }
    }

    // The dialog is composed beside the Surface and only while showPasswordDialog is true.
    if (showPasswordDialog.value) {
        AlertDialog(
            shape = RoundedCornerShape(20.dp),
            onDismissRequest = ConversationsDrawerContentPasswordDismiss(showPasswordDialog),
            title = { Text("Conversation privée") },
            text = {
                Column {
                    Text("Choisis un mot de passe pour protéger cette conversation.")
                    // PasswordVisualTransformation masks only what is drawn; password.value keeps
                    // the real characters.
                    OutlinedTextField(
                        value = password.value,
                        onValueChange = ConversationsDrawerContentPasswordChange(password),
                        modifier = Modifier.padding(top = 10.dp),
                        singleLine = true,
                        placeholder = { Text("Mot de passe") },
                        visualTransformation = PasswordVisualTransformation()
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = ConversationsDrawerContentPasswordConfirm(onSetPrivate, password, showPasswordDialog)) { Text("Valider") }
            },
            dismissButton = {
                TextButton(onClick = ConversationsDrawerContentPasswordDismiss(showPasswordDialog)) { Text("Annuler") }
            }
        )
    }
}
