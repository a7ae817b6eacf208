/*
 * Hosts the whole Compose app. On creation the activity prepares the notification channel and the
 * weekly reminder, asks for the notification permission when needed, then sets MiaApp as its
 * content. MiaApp reads the theme and performance preferences from view models and packs the flags
 * into a PerformanceSettings given to everything below through a composition local. The navigation
 * graph, the notification host and the confetti layer are stacked in one Box, while the shake
 * easter egg and the update dialog are composed beside it. All of them sit inside the same theme
 * and settings scope.
 */
package fr.torrevo.ia.zenith.horizon.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel

import fr.torrevo.ia.zenith.horizon.app.data.repository.UPDATE_PAGE_URL
import fr.torrevo.ia.zenith.horizon.app.data.repository.UpdateCheckViewModel
import fr.torrevo.ia.zenith.horizon.app.easter.ShakeEasterEgg
import fr.torrevo.ia.zenith.horizon.app.navigation.MiaNavGraph
import fr.torrevo.ia.zenith.horizon.app.ui.LocalPerformanceSettings
import fr.torrevo.ia.zenith.horizon.app.ui.PerformanceSettings
import fr.torrevo.ia.zenith.horizon.app.ui.components.effects.ConfettiBurst
import fr.torrevo.ia.zenith.horizon.app.ui.components.effects.ConfettiCenter
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NativeNotificationScheduler
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NotificationHost
import fr.torrevo.ia.zenith.horizon.app.ui.screens.settings.SettingsPrefsViewModel
import fr.torrevo.ia.zenith.horizon.app.ui.theme.MiaIATheme
import fr.torrevo.ia.zenith.horizon.app.ui.theme.ThemeViewModel

class MainActivity : ComponentActivity() {
    // Android 13+ posts nothing without POST_NOTIFICATIONS: asked once at start, the weekly reminder is set when granted.
    private val notificationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) NativeNotificationScheduler.scheduleWeeklyReturn(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The channel is created before any scheduling. scheduleWeeklyReturn runs on every
        // onCreate, and runs again from the permission callback when the user grants access.
        NativeNotificationScheduler.createChannel(this)
        NativeNotificationScheduler.scheduleWeeklyReturn(this)
        // savedInstanceState == null limits the request to a fresh start, so a rotation or a
        // restored activity does not ask again. Below API 33 (TIRAMISU) the permission does not
        // exist, so no request is made.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        setContent { MiaApp() }
    }
}

@Composable
private fun MiaApp() {
    // viewModel() here resolves against the activity as owner, so both view models outlive
    // recompositions and configuration changes.
    val themeViewModel: ThemeViewModel = viewModel()
    val prefs: SettingsPrefsViewModel = viewModel()
    val darkTheme by themeViewModel.darkTheme.collectAsState()
    // Each flag is collected on its own. A change to any one preference recomposes MiaApp, which
    // builds a new PerformanceSettings that LocalPerformanceSettings passes down.
    val settings = PerformanceSettings(
        animations = prefs.animations.collectAsState().value,
        reducedMotion = prefs.reducedMotion.collectAsState().value,
        lowPower = prefs.lowPower.collectAsState().value,
        haptics = prefs.haptics.collectAsState().value,
        typewriter = prefs.typewriter.collectAsState().value,
        shimmer = prefs.shimmer.collectAsState().value,
        tabTransitions = prefs.tabTransitions.collectAsState().value,
        confetti = prefs.confetti.collectAsState().value
    )
    // The confetti trigger is collected at the root, so a burst requested from any screen is drawn
    // above all of them.
    val confetti by ConfettiCenter.trigger.collectAsState()
    MiaIATheme(darkTheme = darkTheme) {
        CompositionLocalProvider(LocalPerformanceSettings provides settings) {
            // Box draws its children in order: the navigation graph at the bottom, then
            // notifications, then confetti on top.
            Box(Modifier.fillMaxSize()) {
                MiaNavGraph(themeViewModel)
                NotificationHost()
                ConfettiBurst(confetti)
            }
            // These two sit outside the Box but inside the provider and the theme, so they still
            // see both.
            ShakeEasterEgg()
            UpdatePrompt()
        }
    }
}

@Composable
private fun UpdatePrompt(viewModel: UpdateCheckViewModel = viewModel()) {
    val version by viewModel.updateAvailable.collectAsState()
    val context = LocalContext.current
    // While updateAvailable holds null, the function returns early and composes nothing. The
    // dialog therefore appears only while a version is exposed, and goes away when the value
    // returns to null. The confirm button opens UPDATE_PAGE_URL with ACTION_VIEW and does not call
    // dismiss.
    val remote = version ?: return
    AlertDialog(
        onDismissRequest = { viewModel.dismiss() },
        title = { Text("Mise à jour disponible") },
        text = { Text("La version $remote de Mia AI est disponible.") },
        confirmButton = {
            TextButton(onClick = {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(UPDATE_PAGE_URL)))
            }) { Text("Mettre à jour") }
        },
        dismissButton = { TextButton(onClick = { viewModel.dismiss() }) { Text("Plus tard") } }
    )
}
