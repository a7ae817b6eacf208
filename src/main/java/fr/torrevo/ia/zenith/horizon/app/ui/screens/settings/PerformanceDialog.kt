/*
 * Shows a dialog of eight on/off switches for motion, power, haptic and visual-effect preferences.
 * Each switch's position comes from a flow on SettingsPrefsViewModel collected as Compose state,
 * and each toggle calls the matching setter, so a switch moves only once that flow emits the new
 * value. PerformanceSwitch draws one labelled row and may play a haptic tick before passing the
 * change on. The dialog keeps no draft values, so closing it has nothing to confirm or roll back.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.torrevo.ia.zenith.horizon.app.ui.LocalPerformanceSettings

/**
 * The confirm button and any outside tap or back press all call onDismiss, and the caller must
 * hide the dialog. The default viewModel() comes from the nearest ViewModelStoreOwner, so it is
 * shared with other screens under the same owner.
 */
@Composable
fun PerformanceDialog(
    onDismiss: () -> Unit,
    viewModel: SettingsPrefsViewModel = viewModel()
) {
    // Each collectAsState subscription recomposes the dialog when its flow emits; a tapped switch
    // shows its new position only after the setter updates that flow.
    val animations by viewModel.animations.collectAsState()
    val reducedMotion by viewModel.reducedMotion.collectAsState()
    val lowPower by viewModel.lowPower.collectAsState()
    val haptics by viewModel.haptics.collectAsState()
    val typewriter by viewModel.typewriter.collectAsState()
    val shimmer by viewModel.shimmer.collectAsState()
    val tabTransitions by viewModel.tabTransitions.collectAsState()
    val confetti by viewModel.confetti.collectAsState()

    // Read once here and passed down, so every row uses the same HapticFeedback instance.
    val feedback = LocalHapticFeedback.current

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("Fermer")
            }
        },
        title = {
            Text("Performances")
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {

                // Each row pairs one collected flag with one setter; adding a setting needs a new
                // collection above and a new row here.
                PerformanceSwitch(
                    title = "Animations générales",
                    subtitle = "Transitions et mouvements de l'interface",
                    checked = animations,
                    feedback = feedback
                ) {
                    // Receives the value the Switch requests, after PerformanceSwitch has played
                    // or skipped its haptic tick.
                    viewModel.setAnimations(it)
                }

                PerformanceSwitch(
                    title = "Réduction des mouvements",
                    subtitle = "Réduit fortement les effets animés",
                    checked = reducedMotion,
                    feedback = feedback
                ) {
                    viewModel.setReducedMotion(it)
                }

                PerformanceSwitch(
                    title = "Économie de puissance",
                    subtitle = "Désactive automatiquement les effets coûteux",
                    checked = lowPower,
                    feedback = feedback
                ) {
                    viewModel.setLowPower(it)
                }

                PerformanceSwitch(
                    title = "Retours haptiques",
                    subtitle = "Vibrations liées aux interactions",
                    checked = haptics,
                    feedback = feedback
                ) {
                    viewModel.setHaptics(it)
                }

                PerformanceSwitch(
                    title = "Animation d'écriture",
                    subtitle = "Texte révélé progressivement dans les réponses",
                    checked = typewriter,
                    feedback = feedback
                ) {
                    viewModel.setTypewriter(it)
                }

                PerformanceSwitch(
                    title = "Effets lumineux",
                    subtitle = "Shimmer et effets visuels de chargement",
                    checked = shimmer,
                    feedback = feedback
                ) {
                    viewModel.setShimmer(it)
                }

                PerformanceSwitch(
                    title = "Transitions entre onglets",
                    subtitle = "Animation lors du changement Chat / Bibliothèque / Profil / Réglages",
                    checked = tabTransitions,
                    feedback = feedback
                ) {
                    viewModel.setTabTransitions(it)
                }

                PerformanceSwitch(
                    title = "Confettis",
                    subtitle = "Effets de célébration",
                    checked = confetti,
                    feedback = feedback
                ) {
                    viewModel.setConfetti(it)
                }

                // The spacers around the divider set the footer note apart from the last switch
                // row.
                Spacer(Modifier.height(10.dp))
                HorizontalDivider()
                Spacer(Modifier.height(8.dp))

                // This note only states the saving behaviour; when and how values are stored is up
                // to the view model setters.
                Text(
                    text = "Ces réglages sont enregistrés immédiatement et restent actifs après fermeture et redémarrage de Mia AI.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    )
}

/**
 * Stateless row: it shows whatever checked value it is given and reports taps through
 * onCheckedChange.
 */
@Composable
private fun PerformanceSwitch(
    title: String,
    subtitle: String,
    checked: Boolean,
    feedback: HapticFeedback,
    onCheckedChange: (Boolean) -> Unit
) {
    // Haptics gating reads the LocalPerformanceSettings composition local, not the haptics flow
    // collected in PerformanceDialog, so turning the haptics switch on or off changes the ticks
    // only once that local's provider updates it.
    val hapticsOn = LocalPerformanceSettings.current.haptics
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {

        // Weight 1 gives the text column the width left after the Switch, so long subtitles wrap
        // instead of pushing the Switch off the row.
        Column(modifier = Modifier.weight(1f)) {

            Text(
                text = title,
                style = MaterialTheme.typography.bodyLarge
            )

            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }

        Switch(
            checked = checked,
            onCheckedChange = {

                // Haptic tick only when the value actually changes and the haptics setting is on.
                if (it != checked && hapticsOn) {
                    // The tick plays before onCheckedChange runs, so it sounds even if the setter
                    // ignores the value.
                    feedback.performHapticFeedback(
                        HapticFeedbackType.TextHandleMove
                    )
                }

                onCheckedChange(it)
            }
        )
    }
}
