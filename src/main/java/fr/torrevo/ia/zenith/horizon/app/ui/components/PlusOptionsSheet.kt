/*
 * Bottom sheet with two actions: a Coda switch and a new-conversation row. It holds no state of
 * its own. codaEnabled comes from the caller, and the switch only asks the caller to flip it
 * through onToggleCoda, so the switch and its subtitle change only once the caller passes the new
 * value back. Starting a new conversation also dismisses the sheet, while toggling Coda leaves it
 * open.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent2

/** Options « + » du chat : Coda activé ou non, et nouvelle conversation. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlusOptionsSheet(
    codaEnabled: Boolean,
    onToggleCoda: () -> Unit,
    onNewConversation: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Swiping the sheet down or tapping outside it calls onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 28.dp)) {
            Text("Options", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(14.dp))

            // One rounded surface groups both rows so they read as a single card.
            Surface(shape = RoundedCornerShape(22.dp), color = MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.fillMaxWidth()) {
                Column {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 13.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon is decorative, since the row's texts carry the meaning, so it
                        // has no content description.
                        Icon(Icons.Filled.Terminal, contentDescription = null, tint = MiaAccent2, modifier = Modifier.size(22.dp))
                        Spacer(Modifier.width(12.dp))
                        // weight(1f) takes the width left over, pushing the switch to the row's
                        // end.
                        Column(modifier = Modifier.weight(1f)) {
                            Text("Coda", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
                            // The subtitle follows codaEnabled; for example, true shows "Canvas de
                            // code activé".
                            Text(
                                if (codaEnabled) "Canvas de code activé" else "Canvas de code désactivé",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        Spacer(Modifier.width(8.dp))
                        // The switch's new Boolean is dropped; only the caller's state decides
                        // what it shows.
                        Switch(checked = codaEnabled, onCheckedChange = { onToggleCoda() })
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Runs the caller's new-conversation action first, then closes the
                                // sheet.
                                onNewConversation()
                                onDismiss()
                            }
                            .padding(horizontal = 16.dp, vertical = 15.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Filled.Add, contentDescription = null, tint = MiaAccent, modifier = Modifier.size(22.dp))
                        Spacer(Modifier.width(12.dp))
                        Text("Nouvelle conversation", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
        }
    }
}
