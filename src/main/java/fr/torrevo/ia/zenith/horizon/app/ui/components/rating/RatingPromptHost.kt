/*
 * Maps each RatingStep emitted by the view model to one dialog. Every button and every outside
 * dismissal calls back into the view model, which alone moves to the next step. The star choice
 * and the feedback text are kept with remember inside their branch, so both reset whenever that
 * step leaves composition and comes back. An outside tap counts as "Plus tard" in the first two
 * dialogs and as closing in the thank-you dialog.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.components.rating

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NotificationCenter
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaAccent

/** Shows the dialog of the current rating step; nothing while the step is Hidden. */
@Composable
fun RatingPromptHost(viewModel: RatingViewModel) {
    val step by viewModel.step.collectAsState()
    // Binding the step to current allows the smart cast that reads current.stars in the Feedback
    // branch, which the delegated property alone would not allow.
    when (val current = step) {
        RatingStep.Hidden -> Unit
        RatingStep.PickStars -> {
            // A value of 0 means no star has been chosen yet; Valider stays disabled until a star
            // is tapped.
            var stars by remember { mutableIntStateOf(0) }
            // Valider shows the success notification only when onStarsSelected returns true; the
            // next step is left to the view model.
            AlertDialog(
                shape = RoundedCornerShape(20.dp),
                onDismissRequest = { viewModel.dismissLater() },
                title = { Text("Tu aimes Mia AI ?") },
                text = {
                    Column {
                        Text("Donne une note à Mia, ça nous aide beaucoup.")
                        Row(Modifier.fillMaxWidth().padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Tapping star i sets stars to i, and stars 1 through stars are
                            // filled. With 3 chosen, stars 1 to 3 are filled and 4 and 5 are
                            // outlined.
                            for (i in 1..5) {
                                IconButton(onClick = { stars = i }) {
                                    // The description is plural above one, e.g. "1 étoile", "2
                                    // étoiles".
                                    Icon(
                                        if (i <= stars) Icons.Filled.Star else Icons.Outlined.StarBorder,
                                        contentDescription = "$i étoile" + if (i > 1) "s" else "",
                                        tint = MiaAccent
                                    )
                                }
                            }
                        }
                    }
                },
                confirmButton = {
                    TextButton(
                        onClick = { if (viewModel.onStarsSelected(stars)) NotificationCenter.success("Merci pour ta note ⭐") },
                        enabled = stars > 0
                    ) { Text("Valider") }
                },
                dismissButton = {
                    Row {
                        // "Jamais" and "Plus tard" call different view model methods, so declining
                        // for good is kept apart from postponing.
                        TextButton(onClick = { viewModel.neverAskAgain() }) { Text("Jamais") }
                        TextButton(onClick = { viewModel.dismissLater() }) { Text("Plus tard") }
                    }
                }
            )
        }
        is RatingStep.Feedback -> {
            // Envoyer is never disabled, so a blank comment is submitted as an empty string after
            // trimming, along with the stars carried by the step.
            var comment by remember { mutableStateOf("") }
            AlertDialog(
                shape = RoundedCornerShape(20.dp),
                onDismissRequest = { viewModel.dismissLater() },
                title = { Text("Comment s'améliorer ?") },
                text = {
                    Column {
                        Text("Dis-nous ce qui n'allait pas, en quelques mots.")
                        // minLines = 3 keeps room for a few lines even while the field is empty.
                        OutlinedTextField(
                            value = comment,
                            onValueChange = { comment = it },
                            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                            placeholder = { Text("Ton avis") },
                            shape = RoundedCornerShape(16.dp),
                            minLines = 3
                        )
                    }
                },
                confirmButton = {
                    TextButton(onClick = { viewModel.submitFeedback(current.stars, comment.trim()) }) { Text("Envoyer") }
                },
                dismissButton = {
                    TextButton(onClick = { viewModel.dismissLater() }) { Text("Plus tard") }
                }
            )
        }
        RatingStep.ThankYou -> {
            // Both the Fermer button and an outside tap call closeThankYou.
            AlertDialog(
                shape = RoundedCornerShape(20.dp),
                onDismissRequest = { viewModel.closeThankYou() },
                title = { Text("Merci !") },
                text = { Text("Ton avis nous aide à améliorer Mia.") },
                confirmButton = {
                    TextButton(onClick = { viewModel.closeThankYou() }) { Text("Fermer") }
                }
            )
        }
    }
}
