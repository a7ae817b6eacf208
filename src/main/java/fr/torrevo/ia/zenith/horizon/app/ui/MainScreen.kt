/*
 * Builds the signed-in shell: a modal conversation drawer around a tab area with a floating bottom
 * bar, plus the plus-options sheet, the Coda overlay, the rating prompt and the
 * private-conversation unlock dialog. A single ChatViewModel is obtained here and handed to the
 * chat tab, the Coda overlay, the plus sheet and the drawer and library callbacks, so they all act
 * on one conversation state. The selected destination is the hub: drawer picks, library actions,
 * settings and the bottom bar write it, and AnimatedContent reads it to swap screens. Each newly
 * completed assistant reply is reported to the rating view model.
 */
package fr.torrevo.ia.zenith.horizon.app.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import fr.torrevo.ia.zenith.horizon.app.data.model.Role
import fr.torrevo.ia.zenith.horizon.app.navigation.Destination
import fr.torrevo.ia.zenith.horizon.app.ui.components.ConversationsDrawerContent
import fr.torrevo.ia.zenith.horizon.app.ui.components.FloatingBottomNav
import fr.torrevo.ia.zenith.horizon.app.ui.components.FullScreenOverlay
import fr.torrevo.ia.zenith.horizon.app.ui.components.IntegratedBrowserActivity
import fr.torrevo.ia.zenith.horizon.app.ui.components.PlusOptionsSheet
import fr.torrevo.ia.zenith.horizon.app.ui.components.PrivateConversationUnlockDialog
import fr.torrevo.ia.zenith.horizon.app.ui.components.rating.RatingPromptHost
import fr.torrevo.ia.zenith.horizon.app.ui.components.rating.RatingViewModel
import fr.torrevo.ia.zenith.horizon.app.ui.screens.chat.ChatScreen
import fr.torrevo.ia.zenith.horizon.app.ui.screens.chat.ChatViewModel
import fr.torrevo.ia.zenith.horizon.app.ui.screens.coda.CodaScreen
import fr.torrevo.ia.zenith.horizon.app.ui.screens.library.BibliothequeScreen
import fr.torrevo.ia.zenith.horizon.app.ui.screens.profile.ProfilScreen
import fr.torrevo.ia.zenith.horizon.app.ui.screens.settings.SettingsScreen
import fr.torrevo.ia.zenith.horizon.app.ui.theme.ThemeViewModel

import kotlinx.coroutines.launch

/**
 * onSignedOut and onUpgrade are not used here directly; they are only forwarded to the settings
 * tab.
 */
@Composable
fun MainScreen(
    themeViewModel: ThemeViewModel,
    onSignedOut: () -> Unit,
    onUpgrade: () -> Unit
) {
    // Saved with rememberSaveable so the open tab survives recreation, while the sheet and Coda
    // flags below use plain remember and come back closed.
    var selected by rememberSaveable { mutableStateOf(Destination.CHAT) }
    var showPlusSheet by remember { mutableStateOf(false) }
    var showCoda by remember { mutableStateOf(false) }
    val chatViewModel: ChatViewModel = viewModel()
    val chatUiState by chatViewModel.uiState.collectAsState()
    val ratingViewModel: RatingViewModel = viewModel()
    val settings = LocalPerformanceSettings.current
    val context = LocalContext.current
    // Remembered without keys, so the chat and settings tabs get the same lambda on every
    // recomposition; it captures the context from the first composition.
    val openIntegratedBrowser: (String) -> Unit = remember {
        { url: String ->
            context.startActivity(IntegratedBrowserActivity.intent(context, url))
        }
    }

    // Highest count of finished assistant replies seen so far; it starts at 0 again whenever
    // MainScreen leaves and re-enters composition.
    var lastCounted by remember { mutableStateOf(0) }
    // Reruns on every new messages list. Example: two finished replies plus one still loading
    // gives a count of 2, so with lastCounted at 1 it moves to 2 and records one exchange. A jump
    // from 1 to 3 still records only one, and a smaller count after switching conversations
    // records nothing until it passes the stored maximum.
    LaunchedEffect(chatUiState.messages) {
        val assistantCount = chatUiState.messages.count { it.role == Role.ASSISTANT && !it.isLoading && !it.isError }
        if (assistantCount > lastCounted) {
            lastCounted = assistantCount
            ratingViewModel.recordSuccessfulExchange()
        }
    }

    // drawer open and close are suspending calls, so the click callbacks below launch them in this
    // composition-bound scope.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                // Both callbacks update the chat view model first, start closing the drawer
                // without waiting, and switch to the chat tab so the result is visible.
                ConversationsDrawerContent(
                    onConversationSelected = { conv ->
                        chatViewModel.openConversation(conv.id)
                        scope.launch { drawerState.close() }
                        selected = Destination.CHAT
                    },
                    onNewChat = {
                        chatViewModel.newConversation()
                        scope.launch { drawerState.close() }
                        selected = Destination.CHAT
                    }
                )
            }
        }
    ) {
        // Only the top safe-drawing inset is applied here; the bottom edge is handled by each
        // tab's bottom space and the floating bar.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top)),
            color = MaterialTheme.colorScheme.background
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // Passed to every tab as its bottom space so content can leave room for the
                // floating bar.
                val navBarSpace = 88.dp

                AnimatedContent(
                    targetState = selected,
                    transitionSpec = {
                        if (!settings.tabTransitions || !settings.animationsEnabled) {
                            // Either setting turned off makes tab changes instant.
                            EnterTransition.None togetherWith ExitTransition.None
                        } else {
                            // Direction comes from enum order. Going to a later destination on a
                            // 900 px wide area, the new screen slides in from +300 px over 320 ms
                            // while the old one slides out to -300 px over 220 ms and fades in 180
                            // ms; going back mirrors the offsets.
                            val forward = targetState.ordinal > initialState.ordinal
                            (slideInHorizontally(animationSpec = tween(320)) { if (forward) it / 3 else -it / 3 } +
                                fadeIn(tween(320))) togetherWith
                                (slideOutHorizontally(animationSpec = tween(220)) { if (forward) -it / 3 else it / 3 } +
                                    fadeOut(tween(180)))
                        }
                    },
                    label = "tab-content"
                ) { dest ->
                    when (dest) {
                        Destination.CHAT -> ChatScreen(
                            viewModel = chatViewModel,
                            onOpenCoda = { showCoda = true },
                            onOpenHistory = { scope.launch { drawerState.open() } },
                            onOpenPlus = { showPlusSheet = true },
                            onOpenBrowser = openIntegratedBrowser,
                            bottomSpace = navBarSpace
                        )
                        // Opening a conversation from the library only switches the tab here; no
                        // chat view model call is made in this callback.
                        Destination.BIBLIOTHEQUE -> BibliothequeScreen(
                            onOpenConversation = {
                                selected = Destination.CHAT
                            },
                            onAskAction = { prompt ->
                                // Une action rapide préremplit le composeur du chat, puis y bascule.
                                chatViewModel.onInputChange(prompt)
                                selected = Destination.CHAT
                            },
                            bottomSpace = navBarSpace
                        )
                        Destination.PROFIL -> ProfilScreen(
                            bottomSpace = navBarSpace
                        )
                        // The settings tab can jump to the profile tab through the same selected
                        // state as the bottom bar.
                        Destination.SETTINGS -> SettingsScreen(
                            themeViewModel = themeViewModel,
                            onSignedOut = onSignedOut,
                            onUpgrade = onUpgrade,
                            onOpenProfile = { selected = Destination.PROFIL },
                            onOpenUrl = openIntegratedBrowser,
                            bottomPadding = navBarSpace
                        )
                    }
                }

                // Uses every Destination entry, so the bar order matches the ordinal order that
                // sets the slide direction above. It is drawn after the content in the Box, so it
                // sits on top of it.
                FloatingBottomNav(
                    destinations = Destination.entries,
                    selected = selected,
                    onSelect = { selected = it },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 20.dp)
                )
            }
        }
    }

    // Composed outside the drawer so it overlays the whole screen; it stays visible until its own
    // dismiss callback clears the flag.
    if (showPlusSheet) {
        PlusOptionsSheet(
            codaEnabled = chatUiState.codaEnabled,
            onToggleCoda = { chatViewModel.toggleCoda() },
            onNewConversation = { chatViewModel.newConversation() },
            onDismiss = { showPlusSheet = false }
        )
    }

    // The Coda overlay shares the chat view model, so its actions act on the same conversation
    // state as the chat tab.
    if (showCoda) {
        FullScreenOverlay(onDismiss = { showCoda = false }) {
            CodaScreen(viewModel = chatViewModel)
        }
    }

    // Composed on every pass; the rating view model's own state governs whether a prompt actually
    // appears.
    RatingPromptHost(viewModel = ratingViewModel)

    // Mot de passe d'une conversation protégée par mot de passe : demandé quand on l'ouvre,
    // avant de la montrer.
    if (chatUiState.pendingUnlockConversationId != null) {
        // Confirming hands the typed value to unlockConversation and dismissing calls
        // cancelUnlock; the dialog disappears only once the view model clears the pending id.
        PrivateConversationUnlockDialog(
            onConfirm = { chatViewModel.unlockConversation(it) },
            onDismiss = { chatViewModel.cancelUnlock() }
        )
    }
}
