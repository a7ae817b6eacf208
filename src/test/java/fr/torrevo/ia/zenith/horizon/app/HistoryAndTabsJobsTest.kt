/*
 * Robolectric Compose tests for the conversation drawer, private conversations, and the library
 * and profile tabs, run on MainActivity with an adult account signed in before launch. They mix UI
 * steps with direct ChatRepository and UserRepository calls: seed writes conversations and
 * messages with chosen timestamps, and stored reads back what the UI saved. Ancestor matchers tell
 * drawer nodes from chat nodes. Order on screen is checked by comparing the tops of bounds in root
 * coordinates, and each wait polls for up to 20 seconds for a node to appear or vanish.
 */
package fr.torrevo.ia.zenith.horizon.app

import android.app.Application
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.firestore.FirebaseFirestore
import fr.torrevo.ia.zenith.horizon.app.data.local.PreferencesRepository
import fr.torrevo.ia.zenith.horizon.app.data.model.Conversation
import fr.torrevo.ia.zenith.horizon.app.data.model.StoredMessage
import fr.torrevo.ia.zenith.horizon.app.data.repository.ChatRepository
import fr.torrevo.ia.zenith.horizon.app.data.repository.UserRepository
import fr.torrevo.ia.zenith.horizon.app.ui.screens.chat.ChatViewModel
import fr.torrevo.ia.zenith.horizon.app.util.PasswordHasher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.time.LocalDate
import java.util.UUID

/** Jobs J11–J14: the conversations drawer, private conversations, the library and profile tabs. */
@RunWith(RobolectricTestRunner::class)
class HistoryAndTabsJobsTest {
    /**
     * A new email per instance, so each test method gets its own account.
     */
    private val email = "u-${UUID.randomUUID()}@test.example"
    /**
     * Set in before(), so its value is only usable inside the tests.
     */
    private var uid = ""
    val rule = createAndroidComposeRule<MainActivity>()
    // Signed in before the activity starts, so it opens on the main screen.
    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() { uid = TestBackend.signInAdult(email) }
    }).around(rule)

    private val repo = ChatRepository()
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private val day = 24L * 3600 * 1000
    /**
     * Drawer nodes are those below a node that has a PaneTitle.
     */
    private val inDrawer = hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.PaneTitle))
    /**
     * Chat nodes are those outside both the drawer and any dialog.
     */
    private val inChat = !inDrawer and !hasAnyAncestor(isDialog())

    /**
     * With present = false, waits until no node matches.
     */
    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) = rule.waitUntil(20_000) {
        rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present
    }

    /**
     * Top edge of the first match; throws when nothing matches.
     */
    private fun top(matcher: SemanticsMatcher) = rule.onAllNodes(matcher).fetchSemanticsNodes().first().boundsInRoot.top

    /** Drawer row of a conversation (its title, shown exactly). */
    private fun row(title: String) = inDrawer and hasClickAction() and hasText(title)

    /**
     * Returns uid once the main screen, marked by its Historique button, is shown.
     */
    private fun onMain(): String = uid.also { waitFor(hasContentDescription("Historique")) }

    private fun send(text: String) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3)) // past the two-second rate limiter
        rule.onNode(inChat and hasSetTextAction()).performTextReplacement(text)
        rule.onNodeWithContentDescription("Envoyer").performClick()
        // The reply echoes the trimmed text, so padded input still finds its reply.
        waitFor(inChat and hasText("Réponse de Mia à : ${text.trim()}", substring = true))
    }

    private fun openDrawer() {
        rule.onNodeWithContentDescription("Historique").performClick()
        rule.waitForIdle()
    }

    private fun menu(title: String, item: String) {
        rule.onNode(hasContentDescription("Options") and hasAnyAncestor(row(title))).performClick()
        rule.onNodeWithText(item).performClick()
        rule.waitForIdle()
    }

    /** Seeds [title] holding [text], then gives [password] in the drawer's "Rendre privée" dialog. */
    private fun makePrivateFromDrawer(uid: String, title: String, text: String, password: String) {
        // A single message with age 0, timestamped now.
        seed(uid, title, System.currentTimeMillis(), text to 0L)
        openDrawer()
        waitFor(row(title))
        menu(title, "Rendre privée")
        // The password goes into the one text field inside the dialog.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput(password)
        rule.onNodeWithText("Valider").performClick()
    }

    /** A stored conversation of [uid] holding one user message per (text, age in ms). */
    private fun seed(uid: String, title: String, updatedAt: Long, vararg messages: Pair<String, Long>) = runBlocking {
        // The title doubles as the id, so tests can read conversations back by title.
        repo.saveConversation(uid, Conversation(id = title, title = title, updatedAt = updatedAt))
        messages.forEachIndexed { i, (text, age) ->
            repo.saveMessage(uid, title, StoredMessage(id = "m$i", text = text, timestamp = System.currentTimeMillis() - age))
        }
        title
    }

    private fun stored(uid: String, id: String) = runBlocking { repo.getConversation(uid, id) }

    @Test fun j11DrawerListsChatsNewestFirstSearchesOpensAndStartsNew() {
        onMain()
        val question = "Quelle est la capitale de la France et pourquoi est-elle si connue ?"
        // Surrounding spaces are sent on purpose; the chat and the reply must show the trimmed
        // question.
        send("  $question ")
        openDrawer()
        rule.onNodeWithText("Nouvelle conversation").performClick()
        // A new conversation empties the chat before the second one starts.
        waitFor(inChat and hasText(question), present = false)
        send("Bonjour Mia")

        // The drawer shows the first message's opening 48 characters as the title.
        val first = question.take(48)
        waitFor(row(first))
        // Live: the reply saved to the second conversation shows as its last message.
        waitFor(row("Bonjour Mia") and hasText("Réponse de Mia à : Bonjour Mia"))
        openDrawer()
        // The newer conversation is listed above the older one.
        assertTrue(top(row("Bonjour Mia")) < top(row(first)))

        // Search ignores case: CAPITALE finds the capitale in the first title and hides the other
        // row.
        rule.onNode(inDrawer and hasSetTextAction()).performTextInput("CAPITALE")
        waitFor(row("Bonjour Mia"), present = false)
        rule.onNode(row(first)).performClick()
        waitFor(inChat and hasText(question))
        waitFor(inChat and hasText("Réponse de Mia à : $question"))
        // In the reopened chat, the question sits above its reply.
        assertTrue(top(inChat and hasText(question)) < top(inChat and hasText("Réponse de Mia à : $question")))
        rule.onNode(inChat and hasText("Bonjour Mia")).assertDoesNotExist()
    }

    @Test fun j11FreePlanWindowPinUnpinDeleteAndSections() {
        val uid = onMain()
        val now = System.currentTimeMillis()
        // Alpha was updated 30 days ago and holds messages 8 days and 1 day old; Bravo a minute
        // ago; Charlie now, so the expected order is Charlie, Bravo, Alpha.
        seed(uid, "Alpha", now - 30 * day, "Message ancien" to 8 * day, "Message récent" to day)
        seed(uid, "Bravo", now - 60_000)
        seed(uid, "Charlie", now)
        openDrawer()
        waitFor(row("Alpha"))
        assertTrue(top(row("Charlie")) < top(row("Bravo")) && top(row("Bravo")) < top(row("Alpha")))

        menu("Alpha", "Épingler")
        // Pinning lifts Alpha above Charlie, and the pin is saved to the store.
        rule.waitUntil(10_000) { top(row("Alpha")) < top(row("Charlie")) }
        assertTrue(stored(uid, "Alpha")!!.pinned)
        menu("Alpha", "Désépingler")
        // Unpinning puts Alpha back under Bravo.
        rule.waitUntil(10_000) { top(row("Bravo")) < top(row("Alpha")) }

        menu("Bravo", "Supprimer")
        waitFor(row("Bravo"), present = false)
        assertNull(stored(uid, "Bravo"))

        // Free plan: only the last 7 days of messages are shown.
        rule.onNode(row("Alpha")).performClick()
        waitFor(inChat and hasText("Message récent"))
        rule.onNode(inChat and hasText("Message ancien")).assertDoesNotExist()
        runBlocking { UserRepository().activatePlan(uid, "plus") } // a paid plan sees them all
        openDrawer()
        rule.onNode(row("Alpha")).performClick()
        waitFor(inChat and hasText("Message ancien"))

        openDrawer()
        menu("Charlie", "Épingler")
        runBlocking { PreferencesRepository(rule.activity.applicationContext).setSortConversationsEnabled(true) }
        // With Bravo deleted and Charlie pinned, sections show Charlie under Épinglées and Alpha,
        // updated 30 days ago, under Plus anciennes; no Aujourd'hui section remains.
        for (label in listOf("Épinglées", "Plus anciennes")) waitFor(inDrawer and hasText(label))
        rule.onNode(inDrawer and hasText("Aujourd'hui")).assertDoesNotExist()
        assertTrue(top(inDrawer and hasText("Épinglées")) < top(row("Charlie")))
        assertTrue(top(row("Charlie")) < top(inDrawer and hasText("Plus anciennes")))
        assertTrue(top(inDrawer and hasText("Plus anciennes")) < top(row("Alpha")))
        // The preference is switched back off at the end of the test.
        runBlocking { PreferencesRepository(rule.activity.applicationContext).setSortConversationsEnabled(false) }
    }

    @Test fun j12PrivateConversationFromTheDrawerAsksItsPassword() {
        val uid = onMain()
        makePrivateFromDrawer(uid, "Secret", "Texte caché", "sésame")
        rule.waitUntil(10_000) { stored(uid, "Secret")!!.isPrivate }
        val hash = stored(uid, "Secret")!!.passwordHash!!
        // Only the hash is stored, and it verifies against the password that was typed.
        assertFalse(hash.contains("sésame"))
        assertTrue(PasswordHasher.matches("sésame", hash))

        rule.onNode(row("Secret")).performClick()
        // Waits until no error is showing before the first attempt.
        waitFor(hasText("Mot de passe incorrect."), present = false)
        val field = hasSetTextAction() and hasAnyAncestor(isDialog())
        waitFor(field)
        // A wrong password shows the error and keeps the content hidden.
        rule.onNode(field).performTextReplacement("faux")
        rule.onNodeWithText("Ouvrir").performClick()
        waitFor(hasText("Mot de passe incorrect."))
        rule.onNode(inChat and hasText("Texte caché")).assertDoesNotExist()
        rule.onNode(field).performTextReplacement("sésame")
        rule.onNodeWithText("Ouvrir").performClick()
        waitFor(inChat and hasText("Texte caché"))
        waitFor(field, present = false)
    }

    @Test fun j12BlankIgnoredSameDeviceOpensOtherDeviceAsksCancelOpensNothing() {
        val uid = onMain()
        // A blank password is ignored: the dialog closes and the conversation stays public.
        makePrivateFromDrawer(uid, "Journal", "Note intime", "   ")
        waitFor(hasAnyAncestor(isDialog()), present = false)
        assertFalse(stored(uid, "Journal")!!.isPrivate)

        val app = ApplicationProvider.getApplicationContext<Application>()
        // ANDROID_ID is the device identity behind deviceUnlockHash.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "appareil-a")
        // A separate ChatViewModel, not the activity's, sets the password directly: the blank call
        // must be ignored and the second one applied.
        val vm = ChatViewModel(app)
        vm.openConversation("Journal")
        rule.waitUntil(10_000) { vm.uiState.value.conversationId == "Journal" }
        vm.setConversationPassword(" ")
        vm.setConversationPassword("clé")
        rule.waitUntil(10_000) { stored(uid, "Journal")!!.isPrivate }
        val conv = stored(uid, "Journal")!!
        assertNotEquals("clé", conv.passwordHash)
        // The unlock hash is the SHA-256 of the ANDROID_ID value, so this device opens the
        // conversation without a password.
        assertEquals(PasswordHasher.deviceHash("appareil-a"), conv.deviceUnlockHash)

        // Same device: opens without asking.
        rule.onNode(row("Journal")).performClick()
        waitFor(inChat and hasText("Note intime"))
        rule.onNode(hasAnyAncestor(isDialog())).assertDoesNotExist()

        // Another device: asks; cancel closes the dialog and opens nothing.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "appareil-b")
        openDrawer()
        // Starting a new conversation first means Journal is not already open when its row is
        // clicked.
        rule.onNodeWithText("Nouvelle conversation").performClick()
        waitFor(inChat and hasText("Note intime"), present = false)
        openDrawer()
        rule.onNode(row("Journal")).performClick()
        waitFor(hasText("Annuler") and hasAnyAncestor(isDialog()))
        rule.onNode(hasText("Annuler") and hasAnyAncestor(isDialog())).performClick()
        waitFor(hasAnyAncestor(isDialog()), present = false)
        rule.onNode(inChat and hasText("Note intime")).assertDoesNotExist()
    }

    @Test fun j13LibraryQuickActionFillsComposerAndResumeReturnsToChat() {
        onMain()
        rule.onNodeWithContentDescription("Bibliothèque").performClick()
        waitFor(hasText("Résume un texte"))
        rule.onNode(hasText("Résume un texte") and hasClickAction()).performClick()
        // The quick action fills the composer with its prompt prefix.
        waitFor(inChat and hasSetTextAction() and hasText("Résume ce texte en quelques points clés : "))
        rule.onNodeWithContentDescription("Bibliothèque").performClick()
        // The library replaces the chat, so its Historique button disappears.
        waitFor(hasContentDescription("Historique"), present = false)
        rule.onNode(hasText("Reprendre la conversation") and hasClickAction()).performClick()
        waitFor(hasContentDescription("Historique"))
    }

    @Test fun j14ProfileShowsEmailPlanAndMessagesUsedToday() {
        onMain()
        // Yesterday's count does not count today (as UserRepository.canSendMessage reads it).
        runBlocking {
            FirebaseFirestore.getInstance().collection("users").document(uid)
                .update(mapOf("messagesUsedToday" to 7, "messagesUsageDate" to LocalDate.now().minusDays(1).toString())).await()
        }
        rule.onNodeWithContentDescription("Profil").performClick()
        waitFor(hasText(email))
        waitFor(hasText("Gratuit"))
        waitFor(hasText("0 / 10"))
        rule.onNodeWithContentDescription("Chat").performClick()
        send("Premier message")
        send("Second message")
        rule.onNodeWithContentDescription("Profil").performClick()
        // Two sends today raise the count to 2 of the free plan's 10.
        waitFor(hasText("2 / 10"))
    }
}
