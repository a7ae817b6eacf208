/*
 * Robolectric Compose tests for what follows Mia's replies: the Coda viewer built from the last
 * reply's code blocks, the rating prompt after the sixth exchange, and the system notification
 * after a reply. A RuleChain runs setup before the activity rule: it signs in an adult, clears
 * DataStore preferences, resets RateLimiter's static lastAcquiredAt by reflection and dismisses
 * leftover in-app notifications. send moves the fake clock past the limiter, types into the
 * composer and waits for the reply. The tall screen qualifier gives the long code block room to
 * lay out.
 */
package fr.torrevo.ia.zenith.horizon.app

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.children
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import fr.torrevo.ia.zenith.horizon.app.data.local.PreferencesRepository
import fr.torrevo.ia.zenith.horizon.app.data.local.dataStore
import fr.torrevo.ia.zenith.horizon.app.data.network.RateLimiter
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NotificationCenter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** J20 Coda, J21 rating prompt and J23's native notification: what follows Mia's replies in the chat. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ChatFollowUpJobsTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Not a rule on its own: the chain wraps it so that the setup runs first.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    // A fresh signed-in account and fresh preferences (the rating counter) before MainActivity starts.
    @get:Rule val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            TestBackend.signInAdult()
            runBlocking { app.dataStore.edit { it.clear() } }
            // set(null, null) writes the static field with no receiver, so this test's first send
            // passes the limiter whatever earlier tests did.
            RateLimiter::class.java.getDeclaredField("lastAcquiredAt").apply { isAccessible = true }.set(null, null)
            // Dismisses by id each in-app notification left over from earlier tests.
            NotificationCenter.notifications.value.forEach { NotificationCenter.dismiss(it.id) }
        }
    }).around(compose)

    @Test fun codaShowsCopiesSharesAndPreviewsTheLastReplysCode() {
        val html = "<h1>Salut</h1>\n<p>Mia</p>"
        // 150 lines, taller than the canvas, so the block can be scrolled later.
        val py = (1..150).joinToString("\n") { "print($it)" }
        // Only the first line, Deux blocs :, is echoed in the reply that send waits for.
        send("Deux blocs :\n```html\n$html\n```\n```python\n$py\n```")
        waitText("2 blocs de code")
        compose.onNodeWithText("Ouvrir").performClick()
        waitText("index.html")
        // Once revealed, the first block shows with its line numbers.
        compose.waitUntil(10_000) { has(html) && has("2 lignes") }
        assertTrue(has("1") && has("2"))

        compose.onNode(inCoda("Copier")).performClick()
        waitText("Copié !")
        assertEquals(html, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString())

        compose.onNodeWithText("Aperçu").performClick()
        compose.waitUntil(10_000) { previewWebView() != null }
        // The preview loads the block through loadDataWithBaseURL, and the shadow records the data
        // it was given.
        assertEquals(html, shadowOf(previewWebView()!!).lastLoadDataWithBaseURL.data)

        compose.onNodeWithText("main.py").performClick()
        compose.waitUntil(10_000) { has(py) }
        assertFalse(has("Aperçu"))
        // Code taller than the canvas scrolls with its line numbers.
        val code = compose.onNodeWithText(py)
        val top = code.fetchSemanticsNode().positionInRoot.y
        // Dragging upward from 80% to 20% of the node's height scrolls the code.
        code.performTouchInput { swipe(Offset(centerX, visibleSize.height * 0.8f), Offset(centerX, visibleSize.height * 0.2f)) }
        compose.waitForIdle()
        assertTrue(code.fetchSemanticsNode().positionInRoot.y < top)
        assertEquals(code.fetchSemanticsNode().positionInRoot.y, compose.onNode(hasText("1") and hasAnyAncestor(isDialog())).fetchSemanticsNode().positionInRoot.y)
        compose.onNode(inCoda("Partager")).performClick()
        // Drains every started activity until the queue is empty and keeps the last chooser.
        val chooser = generateSequence { shadowOf(app).nextStartedActivity }.last { it.action == Intent.ACTION_CHOOSER }
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(py, share.getStringExtra(Intent.EXTRA_TEXT))

        // A later reply without code leaves Coda empty.
        compose.onNode(inCoda("Fermer")).performClick()
        send("Merci")
        compose.onNodeWithText("Ouvrir").performClick()
        waitText("Aucun code pour l'instant. Demande à Mia de générer du code depuis le chat.")
    }

    @Test fun starPickerAfterSixExchangesAndFiveStarsCloseIt() {
        (1..5).forEach { send("Question $it") }
        compose.waitForIdle()
        assertFalse(has("Tu aimes Mia AI ?"))
        send("Question 6")
        waitText("Tu aimes Mia AI ?")
        compose.onNodeWithContentDescription("5 étoiles").performClick()
        compose.onNodeWithText("Valider").performClick()
        waitText("Merci pour ta note ⭐")
        assertFalse(has("Tu aimes Mia AI ?"))
        // hasRated is saved asynchronously, so it is polled.
        compose.waitUntil(10_000) { runBlocking { PreferencesRepository(app).hasRated.first() } }
    }

    @Test fun nativeNotificationAfterAReplyOnlyWithThePermission() {
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Counts only the notifications whose text is the reply notice.
        fun replies() = posted.allNotifications.count { it.extras.getString(Notification.EXTRA_TEXT) == "Mia AI t'a répondu !" }
        // The first reply arrives while the permission is denied, so it must post nothing; only
        // the second one counts.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        send("Sans permission")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The second send starts only once the first reply is fully handled, notification included.
        send("Avec permission")
        compose.waitUntil(10_000) { replies() > 0 }
        assertEquals(1, replies())
    }

    private fun send(text: String) {
        // RateLimiter allows one request every two seconds of the device clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        // Waits for the empty composer, found by its placeholder, before typing.
        compose.waitUntil(15_000) { compose.onAllNodes(hasSetTextAction() and hasText("Écris à Mia…")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction() and hasText("Écris à Mia…")).performTextInput(text)
        compose.onNodeWithContentDescription("Envoyer").performClick()
        compose.waitUntil(15_000) {
            compose.onAllNodesWithText("Réponse de Mia à : ${text.lines().first()}", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    private fun inCoda(description: String) = hasContentDescription(description) and hasAnyAncestor(isDialog())

    /**
     * Searches the root view of every window in the process, depth first, for the first WebView.
     */
    private fun previewWebView(): WebView? = WindowManagerGlobal.getInstance().windowViews.firstNotNullOfOrNull { findWebView(it) }

    private fun findWebView(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { findWebView(it) }

    private fun has(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitText(text: String) = compose.waitUntil(10_000) { has(text) }
}
