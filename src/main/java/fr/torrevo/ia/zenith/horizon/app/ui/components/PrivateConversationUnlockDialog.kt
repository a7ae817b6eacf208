/*
 * Shows a modal password prompt for a protected conversation and lets the caller decide whether
 * the typed text is accepted. The confirm button passes the current text to onConfirm. A false
 * result turns on an error state, and that state stays until the user edits the field. The dialog
 * never hides itself, so the caller must stop composing it after success or on onDismiss.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaDanger

@Composable
fun PrivateConversationUnlockDialog(
    onConfirm: (String) -> Boolean,
    onDismiss: () -> Unit,
) {
    // Both values survive recomposition but reset when the dialog leaves composition, so reopening
    // starts with an empty field and no error.
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf(false) }

    AlertDialog(
        shape = RoundedCornerShape(20.dp),
        onDismissRequest = onDismiss,
        title = { Text("Conversation privee") },
        text = {
            Column {
                Text("Cette conversation est protégée. Entre le mot de passe pour l'ouvrir.")
                Spacer(Modifier.height(10.dp))
                // Any edit clears the error, so the red outline and message disappear as soon as
                // the user retypes.
                OutlinedTextField(
                    value = password,
                    onValueChange = {
                        password = it
                        error = false
                    },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    isError = error,
                )
                // A rejected password is not cleared here, so the user can correct the text and
                // press Ouvrir again.
                if (error) {
                    Spacer(Modifier.height(6.dp))
                    Text("Mot de passe incorrect.", color = MiaDanger)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    // onConfirm returns false when the password is rejected
                    val valid = onConfirm(password)
                    if (!valid) error = true
                },
            ) {
                Text("Ouvrir")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel triggers the same callback as tapping outside or pressing back.
                Text("Annuler")
            }
        },
    )
}
