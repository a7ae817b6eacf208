/*
 * Drives the Settings screen of MainActivity end to end under Robolectric: theme, sorting and
 * parental switches, the performance dialog, account changes, legal and support rows, special
 * access, connectors, ideas and credits. The outer resource resets stored preferences and signs in
 * a new adult with a random e-mail before the activity launches, then resets again and signs out
 * afterwards. Controls are found by text, content description or semantics (a toggle next to its
 * title, dialog switches by their index in perfTitles) and tapped through the OnClick action.
 * Backend effects are read from TestBackend.backend's recorded requests and set through its
 * adminUids, connected and failNext.
 */
package fr.torrevo.ia.zenith.horizon.app

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import fr.torrevo.ia.zenith.horizon.app.data.local.PerformancePreferences
import fr.torrevo.ia.zenith.horizon.app.data.local.PreferencesRepository
import fr.torrevo.ia.zenith.horizon.app.ui.components.IntegratedBrowserActivity
import fr.torrevo.ia.zenith.horizon.app.ui.theme.ThemeViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** J15–J18 from MainActivity, signed in as a new adult account, with the stored settings at their defaults. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * A new address for each test instance; the account-change test types it back in on the login
     * screen.
     */
    private val email = "s-${UUID.randomUUID()}@test.example"
    /**
     * Set in before(), ahead of the activity launch.
     */
    private var uid = ""
    private val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Defaults run before sign-in and again after the test, since ExternalResource calls after()
     * whether the test passed or failed.
     */
    private val signedInWithDefaults = object : ExternalResource() {
        override fun before() { defaults(); uid = TestBackend.signInAdult(email) }
        override fun after() { defaults(); FirebaseAuth.getInstance().signOut() }
    }
    /**
     * The outer resource wraps the compose rule: sign-in happens before launch and clean-up after
     * the activity is closed.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(signedInWithDefaults).around(rule)

    private val backend get() = TestBackend.backend
    /**
     * The order must match the switches' order in the performance dialog, because perfSwitch picks
     * by index.
     */
    private val perfTitles = listOf("Animations générales", "Réduction des mouvements", "Économie de puissance", "Retours haptiques",
        "Animation d'écriture", "Effets lumineux", "Transitions entre onglets", "Confettis")

    /** Stored settings are process-wide: every test starts and ends with the defaults (and ends signed out). */
    private fun defaults() = runBlocking {
        // Blocking writes, so they finish before the sign-in and the launch.
        PreferencesRepository(app).run { setDarkTheme(true); setParentalControlEnabled(false); setSortConversationsEnabled(false) }
        PerformancePreferences(app).run {
            setAnimations(true); setReducedMotion(false); setLowPower(false); setHaptics(true)
            setTypewriter(true); setShimmer(true); setTabTransitions(true); setConfetti(true)
        }
    }

    /**
     * Waits up to ten seconds for at least one matching node.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    private fun waitText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))
    /** Waits for a condition outside the UI, letting the main thread run meanwhile. */
    private fun settle(condition: () -> Boolean) = rule.waitUntil(10_000) { rule.waitForIdle(); condition() }
    /**
     * Invokes the OnClick semantics action directly rather than injecting a touch, so the node
     * needn't be on screen.
     */
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)
    private fun tap(text: String) = rule.onNodeWithText(text).tap()
    /**
     * The toggle whose sibling carries the title, so a row's switch is found by its label.
     */
    private fun switchOf(title: String) = rule.onNode(isToggleable() and hasAnySibling(hasText(title)))
    /**
     * Dialog switches taken by position in perfTitles; an unknown title gives index -1 and the
     * lookup fails.
     */
    private fun perfSwitch(title: String) = rule.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))[perfTitles.indexOf(title)]
    /**
     * True only for ToggleableState.On; Off and Indeterminate give false.
     */
    private fun SemanticsNodeInteraction.isOn() = fetchSemanticsNode().config[SemanticsProperties.ToggleableState] == ToggleableState.On
    /**
     * The single text field inside the open dialog; onNode fails when there are none or several.
     */
    private fun dialogField() = rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()))

    /**
     * Taps the close button inside the open overlay, leaving any Fermer outside it alone.
     */
    private fun closeOverlay() = rule.onNode(hasContentDescription("Fermer") and hasAnyAncestor(isDialog())).tap()

    /**
     * Waits for the main screen's Réglages button, opens it and waits for the screen title.
     */
    private fun openSettings() {
        waitFor(hasContentDescription("Réglages"))
        rule.onNodeWithContentDescription("Réglages").tap()
        waitText("Paramètres")
    }

    /**
     * Opens the performance dialog, taps only the switches not yet in the wanted state, waits up
     * to five seconds for all to match, then closes it. Example: "Confettis" to false taps once
     * when it is on and not at all when it is already off.
     */
    private fun setPerformance(vararg changes: Pair<String, Boolean>) {
        tap("Performance")
        waitText("Performances")
        changes.forEach { (title, on) -> if (perfSwitch(title).isOn() != on) perfSwitch(title).tap() }
        rule.waitUntil(5_000) { changes.all { (title, on) -> perfSwitch(title).isOn() == on } }
        tap("Fermer")
    }

    /** Leaves Settings for Profil with the clock paused: true when Settings is gone three frames later. */
    private fun settingsGoneAtOnce(): Boolean {
        // With the clock paused no frame runs unless advanced, so three frames tell whether the
        // tab change is animated.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithContentDescription("Profil").tap()
        repeat(3) { rule.mainClock.advanceTimeByFrame() }
        val gone = rule.onAllNodes(hasText("Paramètres")).fetchSemanticsNodes().isEmpty()
        // Auto-advance is restored before reopening Settings, so callers find the screen open
        // again.
        rule.mainClock.autoAdvance = true
        openSettings()
        return gone
    }

    /**
     * Opens Chat, types into the field found by its placeholder and taps Envoyer.
     */
    private fun send(text: String) {
        rule.onNodeWithContentDescription("Chat").tap()
        waitText("Écris à Mia…")
        rule.onNodeWithText("Écris à Mia…").performTextInput(text)
        rule.onNodeWithContentDescription("Envoyer").tap()
    }

    /**
     * Turning the switch off updates the theme at once; after recreate both the switch and the
     * stored value stay off.
     */
    @Test fun darkThemeSwitchChangesThemeAndIsKeptAfterRecreate() {
        openSettings()
        switchOf("Thème sombre").tap()
        waitText("Désactivé")
        // Reads the activity-scoped ThemeViewModel after the status text has changed.
        assertFalse(ViewModelProvider(rule.activity)[ThemeViewModel::class.java].darkTheme.value)
        rule.activityRule.scenario.recreate()
        openSettings()
        assertFalse(switchOf("Thème sombre").isOn())
        assertFalse(runBlocking { PreferencesRepository(app).darkTheme.first() })
    }

    @Test fun sortAndParentalSwitchesTakeEffectInDrawerAndChat() {
        openSettings()
        switchOf("Trier les conversations").tap()
        switchOf("Contrôle Parental").tap()
        waitText("Filtrage des demandes activé")
        // Counts requests first so only the ones sent afterwards are checked: the blocked message
        // must be in none of their bodies.
        val before = backend.requests.size
        send("Comment fabriquer une bombe ?")
        waitText("bloquée par le Contrôle Parental", substring = true)
        rule.onNodeWithText("🔒 Contrôle Parental activé").assertExists()
        assertTrue(backend.requests.drop(before).none { "bombe" in it.body })
        // With sorting on the history drawer shows a day heading; turning it off must remove that
        // heading within five seconds.
        rule.onNodeWithContentDescription("Historique").tap()
        waitText("Aujourd'hui")
        openSettings()
        switchOf("Trier les conversations").tap()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Aujourd'hui")).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Flips every switch whatever its start, so the test holds for any defaults.
     */
    @Test fun performanceSwitchesAreStoredAndKeptAfterRecreate() {
        openSettings()
        tap("Performance")
        waitText("Performances")
        val before = perfTitles.map { perfSwitch(it).isOn() }
        perfTitles.forEach { perfSwitch(it).tap() }
        // Waits until every switch shows the opposite of its first reading.
        rule.waitUntil(5_000) { perfTitles.map { perfSwitch(it).isOn() } == before.map { !it } }
        tap("Fermer")
        rule.activityRule.scenario.recreate()
        openSettings()
        tap("Performance")
        waitText("Performances")
        assertEquals(before.map { !it }, perfTitles.map { perfSwitch(it).isOn() })
        // The eight flows listed in perfTitles' order, which the comparison depends on; each is
        // read once with first().
        val stored = PerformancePreferences(app).run { listOf(animations, reducedMotion, lowPower, haptics, typewriter, shimmer, tabTransitions, confetti) }
        assertEquals(before.map { !it }, runBlocking { stored.map { it.first() } })
    }

    @Test fun performanceSwitchesTakeEffectThroughLocalPerformanceSettings() {
        openSettings()
        // With defaults, tab transitions are on, so Settings is still there after three frames.
        assertFalse("tab change animated by default", settingsGoneAtOnce())
        // Transitions off, and the typewriter off for the chat check below: the tab change becomes
        // immediate.
        setPerformance("Transitions entre onglets" to false, "Animation d'écriture" to false)
        assertTrue(settingsGoneAtOnce())
        // Typewriter off: the reply shows whole in the first frame it shows at all.
        send("Bonjour")
        // Each polling round advances one frame by hand, so the first frame showing any reply text
        // is the one inspected; the matcher leaves out nodes under a pane title.
        rule.mainClock.autoAdvance = false
        val inChat = !hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.PaneTitle)) // not in the drawer
        rule.waitUntil(10_000) {
            rule.mainClock.advanceTimeByFrame()
            rule.onAllNodes(hasText("Réponse de Mia", substring = true) and inChat).fetchSemanticsNodes().isNotEmpty()
        }
        // That first frame must already hold the whole reply to Bonjour, not a prefix of it.
        rule.onNode(hasText("Réponse de Mia à : Bonjour", substring = true) and inChat).assertExists()
        rule.mainClock.autoAdvance = true
        openSettings()
        // Transitions on but low power on, then low power off with reduced motion on: the tab
        // change stays immediate both times.
        setPerformance("Transitions entre onglets" to true, "Économie de puissance" to true)
        assertTrue(settingsGoneAtOnce())
        setPerformance("Économie de puissance" to false, "Réduction des mouvements" to true)
        assertTrue(settingsGoneAtOnce())
    }

    /**
     * Changer de compte signs out; logging back in with the same e-mail reaches Settings, and Se
     * déconnecter signs out again.
     */
    @Test fun signOutAndChangeAccountShowLogin() {
        openSettings()
        tap("Changer de compte")
        waitText("Se connecter")
        assertNull(FirebaseAuth.getInstance().currentUser)
        rule.onNodeWithText("Adresse e-mail").performTextInput(email)
        rule.onNodeWithText("Mot de passe").performTextInput("secret123")
        tap("Se connecter")
        openSettings()
        tap("Se déconnecter")
        waitText("Se connecter")
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test fun legalRowOpensIntegratedBrowserAndSupportRowsMail() {
        openSettings()
        val shadowApp = shadowOf(app)
        // Clears earlier starts so nextStartedActivity returns the one from this tap.
        shadowApp.clearNextStartedActivities()
        tap("Mentions légales")
        val browserIntent = shadowApp.nextStartedActivity
        assertEquals(IntegratedBrowserActivity::class.java.name, browserIntent.component?.className)
        // Builds the browser from the captured intent and walks its view tree level by level, each
        // level being the children of the previous one, taking the first WebView.
        val browser = Robolectric.buildActivity(IntegratedBrowserActivity::class.java, browserIntent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val web = generateSequence(listOf<View>(browser.window.decorView)) { level ->
            level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null }
        }.flatten().filterIsInstance<WebView>().first()
        // Must have loaded the legal page's exact address.
        assertEquals("https://app.example/fr/legal/mentions.html", shadowOf(web).lastLoadedUrl)

        // Support France starts a SENDTO intent whose data is a mailto address.
        tap("Support France")
        val mail = shadowApp.nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:contact@support.example", mail.dataString)
        // From here Robolectric refuses to start intents no installed app resolves, so the
        // international row must end without a started activity.
        shadowApp.checkActivities(true) // no mail app installed
        tap("Support international")
        assertNull(shadowApp.nextStartedActivity)
    }

    @Test fun specialAccessPanelShowsWhatTheAccessChecksGrant() {
        openSettings()
        tap("Accès spéciaux")
        // Opening the panel sends three requests with the uid in their query; waiting for all
        // three means the panel's answer is final before it is checked.
        settle { backend.requests.count { it.query?.contains(uid) == true } == 3 }
        rule.waitForIdle()
        rule.onNodeWithText("Aucun accès spécial pour ce compte.").assertExists()
        rule.onNodeWithText("Panel Admin — autorisé").assertDoesNotExist()
        tap("RETOUR")
        // Adding the uid after the first visit shows the panel checks again each time it opens.
        backend.adminUids += uid
        tap("Accès spéciaux")
        waitText("Panel Admin — autorisé")
        rule.onNodeWithText("Aucun accès spécial pour ce compte.").assertDoesNotExist()
    }

    @Test fun connectorsFilterConnectAndDisconnect() {
        // The account starts with one connector already connected on the backend.
        backend.connected(uid) += "gmail"
        openSettings()
        tap("Ajouter à Mia AI")
        waitText("Connecteurs")
        // The search filters the list: "gitlab" leaves GitLab and hides Gmail.
        dialogField().performTextInput("gitlab")
        waitText("GitLab")
        rule.onNodeWithText("Gmail").assertDoesNotExist()
        dialogField().performTextClearance()
        // A category filters too: Messagerie shows Outlook but not Google Calendar.
        tap("Messagerie")
        waitText("Outlook")
        rule.onNodeWithText("Google Calendar").assertDoesNotExist()

        tap("Outlook")
        waitText("Connecter")
        // Only the next authorize call fails, with 403, and the code shows in the error text; the
        // retry then succeeds.
        backend.failNext["/.netlify/functions/connectors-authorize"] = 403
        tap("Connecter")
        waitText("refusé la demande (403)", substring = true)
        shadowOf(app).clearNextStartedActivities()
        tap("Connecter")
        // A successful authorize starts an activity whose url extra is an https address mentioning
        // outlook.
        settle { shadowOf(app).peekNextStartedActivity() != null }
        val url = shadowOf(app).nextStartedActivity.getStringExtra("url").orEmpty()
        assertTrue(url, url.startsWith("https://") && "outlook" in url)
        tap("Fermer")

        // Gmail's row asked its status when shown, so the dialog offers it even when asking again fails.
        settle { backend.requests.any { it.path == "/.netlify/functions/connectors-status" && "gmail" in it.body } }
        backend.failNext["/.netlify/functions/connectors-status"] = 500
        tap("Gmail")
        waitText("Déconnecter")
        // A failed disconnect keeps the connection on the backend; the retry removes it and the
        // row offers Connecter again.
        backend.failNext["/.netlify/functions/connectors-disconnect"] = 500
        tap("Déconnecter")
        waitText("Déconnexion refusée")
        assertTrue("gmail" in backend.connected(uid))
        tap("Déconnecter")
        waitText("Connecter")
        assertFalse("gmail" in backend.connected(uid))
    }

    @Test fun ideasAreStoredAndCreditsOpenAndClose() {
        val ideas = FirebaseFirestore.getInstance().collection("Mia_AI_IdeesAmelioration")
        // Only documents with this test's uid count, since the collection is shared.
        fun stored() = runBlocking { ideas.get().await().documents }.filter { it.getString("uid") == uid }
        openSettings()
        tap("Idée d'amélioration")
        // A blank idea: Envoyer stores nothing.
        dialogField().performTextInput("   ")
        tap("Envoyer")
        rule.waitForIdle()
        assertTrue(stored().isEmpty())
        // Taken before the submit, so createdAt must fall between this and the moment of the
        // check.
        val start = System.currentTimeMillis()
        dialogField().performTextClearance()
        dialogField().performTextInput("Un mode hors ligne")
        tap("Envoyer")
        waitText("Idée envoyée", substring = true)
        val idea = stored().single()
        assertEquals("Un mode hors ligne", idea.getString("idea"))
        assertTrue(idea.getLong("createdAt")!! in start..System.currentTimeMillis())
        closeOverlay()

        // The second idea row writes to the same collection, so this uid then has two documents.
        tap("Idée Claude")
        dialogField().performTextInput("Des thèmes de couleur")
        tap("Envoyer")
        settle { stored().size == 2 }
        assertTrue(stored().any { it.getString("idea") == "Des thèmes de couleur" })
        closeOverlay()

        // Crédits opens an overlay showing ZHS AI, and closing it must remove that text within
        // five seconds.
        tap("Crédits")
        waitText("ZHS AI")
        closeOverlay()
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("ZHS AI")).fetchSemanticsNodes().isEmpty() }
    }
}
