/*
 * Builds the scrollable settings page of the app as one Compose function, plus small card, row,
 * switch-row and divider helpers; the internal ones can also be used elsewhere in the package. The
 * page reads the dark-theme flag from the given ThemeViewModel and two preference flags from a
 * SettingsPrefsViewModel, and shows each as a switch row. Each switch change goes to a callback
 * that ThemeToggle, SortConversationsToggle or ParentalControlToggle returns. Profile, upgrade and
 * URL rows call the caller's lambdas. The support rows go through openMail. Performance,
 * connectors, special access, idea and credits open in place: a row sets a remembered Boolean flag
 * to true, and the dismiss callback of the dialog or overlay sets it back to false.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Create
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.ExitToApp
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.List
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.MailOutline
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.firebase.auth.FirebaseAuth
import fr.torrevo.ia.zenith.horizon.app.ui.components.CreditsScreen
import fr.torrevo.ia.zenith.horizon.app.ui.components.FullScreenOverlay
import fr.torrevo.ia.zenith.horizon.app.ui.screens.idea.IdeaScreen
import fr.torrevo.ia.zenith.horizon.app.ui.screens.idea.IdeeClaudeScreen
import fr.torrevo.ia.zenith.horizon.app.ui.theme.ThemeViewModel

/**
 * The caller provides the theme view model and the navigation callbacks. onOpenUrl defaults to a
 * no-op, so the legal rows do nothing when the caller leaves it out. bottomPadding is added to a
 * fixed 88dp of bottom space so the last card can scroll clear of whatever the caller draws below
 * the screen.
 */
@Composable
fun SettingsScreen(
    themeViewModel: ThemeViewModel,
    onSignedOut: () -> Unit,
    onUpgrade: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenUrl: (String) -> Unit = {},
    bottomPadding: Dp = 0.dp
) {
    // collectAsState subscribes to the flow, so a change in darkTheme recomposes the screen and
    // updates both the switch position and its "Activé"/"Désactivé" subtitle.
    val darkTheme by themeViewModel.darkTheme.collectAsState()
    // The current user is read directly on each composition and is not observed as state. The
    // account subtitle changes only when something else recomposes the screen. A null user or a
    // null email falls back to the "Non connecté" text.
    val currentUser = FirebaseAuth.getInstance().currentUser
    val email = currentUser?.email ?: "Non connecté"
    val context = LocalContext.current
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner. Recompositions
    // and configuration changes get the same object back for as long as that owner lives.
    val prefsViewModel: SettingsPrefsViewModel = viewModel()

    // Both preference flags are collected as state, so each switch and its subtitle follow the
    // view model's value rather than a local copy.
    val parentalControl by prefsViewModel.parentalControl.collectAsState()
    val sortConversations by prefsViewModel.sortConversations.collectAsState()

    // These overlay flags use remember, not rememberSaveable. They reset to false when the screen
    // leaves composition or when the activity is recreated, for example on rotation, so an open
    // dialog closes in those cases.
    var showPerformance by remember { mutableStateOf(false) }

    var showSpecialPanels by remember { mutableStateOf(false) }
    var showCredits by remember { mutableStateOf(false) }
    var showIdea by remember { mutableStateOf(false) }
    var showIdeeClaude by remember { mutableStateOf(false) }
    var showConnectors by remember { mutableStateOf(false) }
    var showExtraPanel by remember { mutableStateOf(false) }

    // Modifier order matters here. The top safe-drawing inset is applied before verticalScroll, so
    // it stays fixed outside the scrolling area. The paddings after verticalScroll belong to the
    // scrolled content and move with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top))
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(top = 18.dp)
            .padding(bottom = bottomPadding + 88.dp)
    ) {
        Text("Paramètres", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(5.dp))
        Text(
            text = "Personnalise ton expérience avec Mia.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(Modifier.height(22.dp))

        // The account row passes its click straight to onOpenProfile. Its subtitle is the email
        // worked out above, or the fallback text when nobody is signed in.
        SettingsCard {
            SettingsRow(
                icon = { Icon(Icons.Outlined.Person, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Compte",
                subtitle = email,
                onClick = onOpenProfile
            )
        }
        Spacer(Modifier.height(14.dp))

        // The plan prices in the subtitle are fixed text. Tapping the row only calls onUpgrade.
        SettingsCard {
            SettingsRow(
                icon = { Icon(Icons.Outlined.Star, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Abonnement",
                subtitle = "Plus — 9€/mois · Pro — 29€/mois",
                onClick = onUpgrade
            )
        }
        Spacer(Modifier.height(24.dp))

        SettingsGroupTitle("Préférences")
        Spacer(Modifier.height(8.dp))
        SettingsCard {
            // ThemeToggle(themeViewModel) runs during every composition, and its return value
            // becomes the switch callback. The switch shows darkTheme as it is and does not flip
            // until the view model emits a new value.
            SettingsSwitchRow(
                icon = { Icon(Icons.Outlined.Settings, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Thème sombre",
                subtitle = if (darkTheme) "Activé" else "Désactivé",
                checked = darkTheme,
                onCheckedChange = ThemeToggle(themeViewModel)
            )
        }
        Spacer(Modifier.height(14.dp))

        SettingsGroupTitle("Conversations")
        Spacer(Modifier.height(8.dp))
        SettingsCard {
            // No onClick is passed, so this row is neither clickable nor shows a ripple. It acts
            // as a header for the sort switch below it.
            SettingsRow(
                icon = { Icon(Icons.Outlined.List, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Conversation",
                subtitle = "Historique, confidentialité et organisation"
            )
            SettingsDivider()
            // The switch callback comes from SortConversationsToggle(prefsViewModel). The subtitle
            // text follows the collected sortConversations value.
            SettingsSwitchRow(
                icon = { Icon(Icons.Outlined.Menu, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Trier les conversations",
                subtitle = if (sortConversations) "Organisation par sections activée" else "Désactivé par défaut",
                checked = sortConversations,
                onCheckedChange = SortConversationsToggle(prefsViewModel)
            )
        }
        Spacer(Modifier.height(14.dp))

        SettingsGroupTitle("Sécurité")
        Spacer(Modifier.height(8.dp))
        SettingsCard {
            // The parental-control switch follows the same pattern: the state comes from
            // prefsViewModel, and the change handler is built by ParentalControlToggle.
            SettingsSwitchRow(
                icon = { Icon(Icons.Outlined.Lock, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Contrôle Parental",
                subtitle = if (parentalControl) "Filtrage des demandes activé" else "Filtrage des demandes désactivé",
                checked = parentalControl,
                onCheckedChange = ParentalControlToggle(prefsViewModel)
            )
        }

        Spacer(Modifier.height(24.dp))
        SettingsGroupTitle("Atelier Nova")
        Spacer(Modifier.height(8.dp))
            SettingsCard {
            // Sets only the local flag. PerformanceDialog is composed near the end of the Column
            // while the flag stays true.
            SettingsRow(
                icon = { Icon(Icons.Outlined.Build, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Performance",
                subtitle = "Animations et économie de puissance",
                onClick = { showPerformance = true }
            )
            SettingsDivider()
            // The same SignOutAction(onSignedOut) factory is used again for the "Se déconnecter"
            // row at the bottom, so both rows get a callback built the same way from the caller's
            // onSignedOut.
            SettingsRow(
                icon = { Icon(Icons.Outlined.AccountCircle, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Changer de compte",
                subtitle = "Choisir un autre compte Mia AI",
                onClick = SignOutAction(onSignedOut)
            )
            SettingsDivider()
            // Opens the SpecialPanelsScreen dialog declared at the end of the Column.
            SettingsRow(
                icon = { Icon(Icons.Outlined.CheckCircle, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Accès spéciaux",
                subtitle = "Admin / Amis / spécial vérifiés en ligne",
                onClick = { showSpecialPanels = true }
            )
            SettingsDivider()
            // Opens the ConnectorsScreen dialog. That screen gets the same onOpenUrl as the legal
            // rows.
            SettingsRow(
                icon = { Icon(Icons.Outlined.Add, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Ajouter à Mia AI",
                subtitle = "Contrôler les connexions et connecteurs",
                onClick = { showConnectors = true }
            )
        }
        Spacer(Modifier.height(14.dp))

        // Each of the three rows in this card sets its own flag, and a FullScreenOverlay with the
        // matching screen appears while that flag is true.
        SettingsCard {
            SettingsRow(
                icon = { Icon(Icons.Outlined.ThumbUp, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Idée d'amélioration",
                subtitle = "Proposer une idée à l'équipe",
                onClick = { showIdea = true }
            )
            SettingsDivider()
            SettingsRow(
                icon = { Icon(Icons.Outlined.Create, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Idée Claude",
                subtitle = "Proposer une amélioration",
                onClick = { showIdeeClaude = true }
            )
            SettingsDivider()
            SettingsRow(
                icon = { Icon(Icons.Outlined.Favorite, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Crédits",
                subtitle = "Mia AI · ZHS AI · Atelier Nova",
                onClick = { showCredits = true }
            )
        }
        Spacer(Modifier.height(14.dp))

        SettingsGroupTitle("Légales")
        Spacer(Modifier.height(8.dp))
        SettingsCard {
            // The four legal rows pass fixed URLs to onOpenUrl, and the caller decides how they
            // open. With the default no-op, nothing happens on tap.
            SettingsRow(
                icon = { Icon(Icons.Outlined.Info, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Mentions légales",
                subtitle = "Informations légales de Mia AI",
                onClick = { onOpenUrl("https://app.example/fr/legal/mentions.html") }
            )
            SettingsDivider()
            SettingsRow(
                icon = { Icon(Icons.Outlined.Info, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Conditions d'utilisation",
                subtitle = "Conditions applicables à Mia AI",
                onClick = { onOpenUrl("https://app.example/fr/legal/cgu.html") }
            )
            SettingsDivider()
            SettingsRow(
                icon = { Icon(Icons.Outlined.Info, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Conditions — Mia AI Core 2",
                subtitle = "Conditions spécifiques du Core 2",
                onClick = { onOpenUrl("https://app.example/fr/legal/core.html") }
            )
            SettingsDivider()
            SettingsRow(
                icon = { Icon(Icons.Outlined.Lock, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Confidentialité",
                subtitle = "Politique de confidentialité",
                onClick = { onOpenUrl("https://app.example/fr/legal/confidentialite.html") }
            )
            SettingsDivider()
            // The mail rows go through openMail with the same address that the subtitle shows. If
            // no app can handle the request, the tap has no visible effect.
            SettingsRow(
                icon = { Icon(Icons.Outlined.Email, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Support France",
                subtitle = "contact@support.example",
                onClick = { openMail(context, "contact@support.example") }
            )
            SettingsDivider()
            SettingsRow(
                icon = { Icon(Icons.Outlined.MailOutline, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Support international",
                subtitle = "global@support.example",
                onClick = { openMail(context, "global@support.example") }
            )
        }
        Spacer(Modifier.height(14.dp))

        SettingsCard {
            // The title is drawn in the theme's error colour. The click uses the same
            // SignOutAction factory as "Changer de compte".
            SettingsRow(
                icon = { Icon(Icons.Outlined.ExitToApp, contentDescription = null, modifier = Modifier.size(22.dp)) },
                title = "Se déconnecter",
                subtitle = "Déconnecter ce compte de Mia",
                titleColor = MaterialTheme.colorScheme.error,
                onClick = SignOutAction(onSignedOut)
            )
        }

        Spacer(Modifier.height(18.dp))
        // The version label is fixed text. align comes from ColumnScope and centers only this
        // Text; the rest of the Column stays start-aligned.
        Text(
            "Mia AI v3.1.2",
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.65f),
            style = MaterialTheme.typography.labelMedium
        )

        // Each overlay is composed only while its flag is true. Its onDismiss clears the flag, and
        // the overlay disappears on the next recomposition. These blocks sit inside the scrolling
        // Column after the last card.
        if (showCredits) {
            FullScreenOverlay(
                onDismiss = { showCredits = false },
                content = { CreditsScreen() }
            )
        }

        if (showIdea) {
            FullScreenOverlay(
                onDismiss = { showIdea = false },
                content = { IdeaScreen() }
            )
        }

        if (showIdeeClaude) {
            FullScreenOverlay(
                onDismiss = { showIdeeClaude = false },
                content = { IdeeClaudeScreen() }
            )
        }

        // PerformanceDialog gets the dismiss lambda as its first positional argument. That lambda
        // is its only way to clear showPerformance.
        if (showPerformance) {
            PerformanceDialog({ showPerformance = false })
        }

        if (showConnectors) {
            // With default DialogProperties, a back press or a tap outside calls onDismissRequest,
            // and that call clears the flag. The Surface fills whatever space the dialog window
            // gives it and rounds its corners at 24dp.
            Dialog(onDismissRequest = { showConnectors = false }) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    shape = RoundedCornerShape(24.dp)
                ) { 
                    // The ConnectorsScreen back action and the dialog dismiss both reset the same
                    // flag, so either one closes the dialog.
                    ConnectorsScreen(onBack = { showConnectors = false }, onOpenUrl = onOpenUrl)
                }
            }
        }

        if (showSpecialPanels) {
            Dialog(onDismissRequest = { showSpecialPanels = false }) {
                Surface(modifier = Modifier.fillMaxSize(), shape = RoundedCornerShape(24.dp)) {
                    // This dialog follows the same pattern as the connectors dialog, with one flag
                    // cleared by both onDismissRequest and the screen's onBack.
                    SpecialPanelsScreen(onBack = { showSpecialPanels = false })
                }
            }
        }
    }
}

/**
 * Section label above a card. The 4dp horizontal padding insets it slightly from the card edge.
 */
@Composable
private fun SettingsGroupTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 4.dp),
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Wraps rows in a full-width rounded surface. The content lambda runs in a ColumnScope, so rows
 * and dividers stack vertically in call order.
 */
@Composable
internal fun SettingsCard(content: @Composable ColumnScope.() -> Unit) {
    Surface(
        shape = RoundedCornerShape(22.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
        tonalElevation = 0.dp,
        modifier = Modifier.fillMaxWidth()
    ) {
        Column { content() }
    }
}

@Composable
internal fun SettingsRow(
    icon: @Composable () -> Unit,
    title: String,
    subtitle: String? = null,
    titleColor: Color = MaterialTheme.colorScheme.onSurface,
    onClick: (() -> Unit)? = null
) {
    // clickable is attached before the padding, so the touch target and ripple cover the padded
    // area as well as the icon and text. Without onClick, Modifier is added in its place and the
    // row stays inert.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
            .padding(horizontal = 16.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 40dp slot keeps titles lined up across rows whatever the size of the icon
        // passed in.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(13.dp)),
            contentAlignment = Alignment.Center
        ) { icon() }

        Spacer(Modifier.width(12.dp))

        // weight(1f) lets the text column take all the width left after the icon slot and spacer.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                fontWeight = FontWeight.Medium,
                color = titleColor,
                style = MaterialTheme.typography.bodyLarge
            )
            // A null, empty or whitespace-only subtitle skips both the 2dp spacer and the second
            // line, so the row is shorter.
            if (!subtitle.isNullOrBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Unlike SettingsRow, the row itself is not clickable; only the Switch toggles. The subtitle is
 * required and always drawn, even when it is empty.
 */
@Composable
private fun SettingsSwitchRow(
    icon: @Composable () -> Unit,
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(13.dp)),
            contentAlignment = Alignment.Center
        ) { icon() }

        Spacer(Modifier.width(12.dp))

        Column(modifier = Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(2.dp))
            Text(
                subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }

        Spacer(Modifier.width(8.dp))

        // The Switch is controlled: it shows checked exactly as given. A tap only calls
        // onCheckedChange, and the thumb moves once the caller's state changes.
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * The 16dp horizontal inset matches the row padding, so the line stops short of the card edges.
 * The outline colour is faded to 55% alpha.
 */
@Composable
internal fun SettingsDivider() {
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 16.dp),
        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f)
    )
}

/**
 * Opens a compose-mail screen addressed to the given address, using the caller's context to start
 * the activity.
 */
internal fun openMail(context: android.content.Context, email: String) {
    // ACTION_SENDTO with a mailto: URI is resolved only by apps that handle the mailto scheme. If
    // none is installed, ActivityNotFoundException is caught and ignored, so the tap does nothing.
    try {
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
    } catch (_: ActivityNotFoundException) {
        // No mail app available
    }
}
