/*
 * Drives the chat screen in two ways. ChatJobsTest signs in an adult before MainActivity launches,
 * because its RuleChain runs the sign-in around the activity rule; it then types and taps on the
 * Compose tree and checks bubbles, links, the overload banner, images, incognito, copy, speech and
 * the Plus sheet. ChatRulesTest calls a ChatViewModel directly and pumps the main looper itself to
 * check the daily quota, local answers, throttling, fallback from the CHAT path to the GROQ path,
 * special tags, the selection toolbar and image errors. Most replies come from the shared
 * TestBackend; scripted() points the backend URL property at a MockWebServer for replies
 * LocalBackend does not give, then puts the property back. RateLimiter and NotificationCenter keep
 * their state across the process, so each test resets both before it starts.
 */
package fr.torrevo.ia.zenith.horizon.app.ui.screens.chat

import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.Window
import android.widget.PopupMenu
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.TextToolbarStatus
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import fr.torrevo.ia.zenith.horizon.app.MainActivity
import fr.torrevo.ia.zenith.horizon.app.TestBackend
import fr.torrevo.ia.zenith.horizon.app.data.local.PreferencesRepository
import fr.torrevo.ia.zenith.horizon.app.data.model.ChatMessage
import fr.torrevo.ia.zenith.horizon.app.data.network.ApiErrorMapper
import fr.torrevo.ia.zenith.horizon.app.data.network.NetworkModule
import fr.torrevo.ia.zenith.horizon.app.data.network.RateLimiter
import fr.torrevo.ia.zenith.horizon.app.data.repository.UserRepository
import fr.torrevo.ia.zenith.horizon.app.ui.components.MiaTextToolbar
import fr.torrevo.ia.zenith.horizon.app.ui.components.effects.ConfettiCenter
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NotificationCenter
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.ByteArrayInputStream
import java.lang.reflect.Proxy
import java.time.Duration
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Paths are compared as encoded URL paths, both in the backend request log and as keys of scripted
 * replies.
 */
private const val CHAT = "/.netlify/functions/chat"
private const val GROQ = "/.netlify/functions/groq-qwen"

/** The limiter is one per process: each test starts with no token taken. */
private fun resetRateLimiter() =
    RateLimiter::class.java.getDeclaredField("lastAcquiredAt").apply { isAccessible = true }.set(null, null)

/**
 * Moves Robolectric's system clock 2,100 ms forward, a little past the two seconds that
 * aSecondSendWithinTwoSecondsIsThrottled shows must separate sends, without sleeping.
 */
private fun passTwoSeconds() = ShadowSystemClock.advanceBy(Duration.ofMillis(2_100))

/**
 * A reply body of the form {"mia": text}, the shape the scripted chat replies use.
 */
private fun mia(text: String) = MockResponse().setBody(JsonObject().apply { addProperty("mia", text) }.toString())

/**
 * since is a request count read before an action, so the list holds only the paths requested after
 * it.
 */
private fun paths(since: Int) = TestBackend.backend.requests.drop(since).map { it.path }

/** A backend scripted per path, behind the app's setting, for replies the stand-in never gives. */
private class Script : Dispatcher() {
    /**
     * Replies are keyed by path; a path with no reply gets a 404.
     */
    val replies = ConcurrentHashMap<String, MockResponse>()
    /**
     * Concurrent collections, because MockWebServer calls dispatch on its own threads while the
     * test reads and clears them.
     */
    val seen = java.util.concurrent.CopyOnWriteArrayList<String>()
    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        seen += path
        return replies[path] ?: MockResponse().setResponseCode(404)
    }
}

/**
 * Runs block while the app's backend URL property points at a fresh MockWebServer driven by a
 * Script.
 */
private fun <T> scripted(block: (Script) -> T): T {
    val script = Script()
    val server = MockWebServer().apply { dispatcher = script; start() }
    val old = System.getProperty(NetworkModule.BACKEND_URL_PROPERTY)
    // server.url("/") ends with a slash, which is removed before the address is stored.
    System.setProperty(NetworkModule.BACKEND_URL_PROPERTY, server.url("/").toString().removeSuffix("/"))
    try {
        return block(script)
    } finally {
        // Restores the earlier URL, or clears it if there was none, and shuts the server down even
        // when block throws.
        if (old == null) System.clearProperty(NetworkModule.BACKEND_URL_PROPERTY)
        else System.setProperty(NetworkModule.BACKEND_URL_PROPERTY, old)
        server.shutdown()
    }
}

/**
 * Counts the conversation documents stored under the user, which the incognito test expects to
 * stay at zero.
 */
private fun conversationCount(uid: String) = runBlocking {
    FirebaseFirestore.getInstance().collection("users").document(uid).collection("conversations").get().await().documents.size
}

/**
 * Writes the subscription document with plus set to "yes", which the tests use to make the account
 * premium.
 */
private fun makePaid(uid: String) = runBlocking {
    FirebaseFirestore.getInstance().collection("Mia_AI_Abonnements").document(uid).set(mapOf("plus" to "yes")).await()
}

/** The chat jobs as MainActivity runs them, signed in before the activity starts. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    /**
     * Filled in by the outer rule's before(), ahead of every test.
     */
    private var uid = ""
    /**
     * Not annotated as a rule itself: the chain below wraps it, so sign-in runs before the
     * activity launches and sign-out runs after it closes.
     */
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * RuleChain runs the outer resource's before() ahead of the compose rule, so MainActivity
     * opens already signed in and goes straight to chat.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            uid = TestBackend.signInAdult()
            resetRateLimiter()
            // Cards from earlier tests would otherwise match the text waits and the notes some
            // tests check.
            NotificationCenter.notifications.value.forEach { NotificationCenter.dismiss(it.id) }
        }

        // Later tests start the app signed out.
        override fun after() { TestBackend.fresh() }
    }).around(rule)

    /**
     * Each test starts only once the send button is visible, meaning the chat screen is up.
     */
    @Before fun onChat() = waitFor(hasContentDescription("Envoyer"))

    /** Nodes on screen: the drawer's rows and search field sit off screen. */
    private fun shown(matcher: SemanticsMatcher) =
        rule.onAllNodes(matcher).fetchSemanticsNodes().any { it.boundsInRoot.left >= 0f }

    /**
     * Takes the first match lying on screen; with none, indexOfFirst gives -1 and the lookup
     * fails.
     */
    private fun onScreen(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        val all = rule.onAllNodes(matcher)
        return all[all.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.left >= 0f }]
    }

    /**
     * With gone set, the wait ends when the match has left the screen instead of when it appears;
     * both give up after 15 s.
     */
    private fun waitFor(matcher: SemanticsMatcher, gone: Boolean = false) = rule.waitUntil(15_000) { shown(matcher) != gone }

    private fun waitText(text: String) = waitFor(hasText(text))

    /**
     * Matches text whose "URL" string annotations include exactly this address, meaning the link
     * target and not just the visible text.
     */
    private fun linkTo(url: String) = SemanticsMatcher("link to $url") { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.getStringAnnotations("URL", 0, it.length).any { a -> a.item == url } }
    }

    /**
     * The composer is the on-screen node that accepts text input; the drawer's search field is
     * skipped because it sits off screen.
     */
    private fun composer() = onScreen(hasSetTextAction())

    private fun composerText() = composer().fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    private fun send(text: String) {
        // Time moves past the throttle before every send, so consecutive sends within one test are
        // not refused.
        passTwoSeconds()
        composer().performTextInput(text)
        rule.onNodeWithContentDescription("Envoyer").performClick()
    }

    /**
     * Reads sessionId from the JSON body of the last request sent to the CHAT path.
     */
    private fun lastChatSession() =
        JsonParser.parseString(TestBackend.backend.requests.last { it.path == CHAT }.body).asJsonObject["sessionId"].asString

    @Test fun j5SendShowsTheUserBubbleTheLoadingBubbleThenTheRenderedReply() {
        // The one-second body delay keeps the loading bubble up long enough for the wait on "Mia
        // réfléchit…" to see it.
        scripted { script ->
            script.replies[CHAT] = mia("<think>Il faut saluer.</think>**Bonjour** depuis *Mia*\n<web>source</web>\n```kotlin\nfun a() = 1\n```")
                .setBodyDelay(1, TimeUnit.SECONDS)
            send("Salut Mia")
            waitText("Mia réfléchit…")
            // The visible text has no ** or * markers, which shows the markdown was rendered.
            waitText("Bonjour depuis Mia")
        }
        assertTrue(shown(hasText("Salut Mia")))
        // The web block and the code fence appear as labelled summaries rather than as raw tags.
        rule.onNodeWithText("Recherche web").assertExists()
        rule.onNodeWithText("1 bloc de code").assertExists()
        rule.onNodeWithText("Réflexion de Mia").performClick()
        waitText("Il faut saluer.")
        // The Ouvrir action may sit below the visible area, so it is scrolled to before the click.
        rule.onNodeWithText("Ouvrir").performScrollTo().performClick()
        waitFor(hasText("fun a() = 1", substring = true))
    }

    @Test fun aLinkInAReplyOpensWholeInTheBrowser() {
        // The whole address, double underscores included, has to reach the browser intent
        // unchanged.
        val link = "https://docs.example/guide__kotlin__v2"
        scripted { script ->
            script.replies[CHAT] = mia(link)
            send("Un lien ?")
            // The typed-out text is plain; the rendered one carries the whole address as its link.
            waitFor(linkTo(link))
        }
        // Robolectric measures no glyphs, so a tap maps to an offset only near the text's start.
        onScreen(linkTo(link)).performTouchInput { click(Offset(1f, centerY)) }
        // The link opens an activity that carries the address in its "url" extra.
        assertEquals(link, shadowOf(rule.activity).nextStartedActivity.getStringExtra("url"))
    }

    @Test fun overloadReplyShowsTheBannerAndRefusesInputForTenSeconds() {
        scripted { script ->
            script.replies[CHAT] = mia("<surcharge>")
            send("Vite")
            waitText("⚡ Surcharge serveur — réessaie dans quelques secondes")
        }
        composer().performTextInput("Encore")
        // During the overload the composer refuses typing and stays empty.
        assertEquals("", composerText())
        // Running ten seconds of main-looper time lets the overload period end.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        waitFor(hasText("⚡ Surcharge serveur — réessaie dans quelques secondes"), gone = true)
        composer().performTextInput("Maintenant")
        assertEquals("Maintenant", composerText())
    }

    @Test fun j6AnAttachedImageGoesToVisionWithItsTypeAndIsClearedAfter() {
        val image = Uri.parse("content://photos.test/chat.png")
        // The content URI is registered with a five-byte stream, so the app can read it as if it
        // were a picked photo.
        shadowOf(rule.activity.contentResolver).registerInputStream(image, ByteArrayInputStream(ByteArray(5) { it.toByte() }))
        rule.onNodeWithContentDescription("Joindre une image").performClick()
        val activity = shadowOf(rule.activity)
        // The pending image-picker intent is answered with RESULT_OK and the registered URI.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(image))
        waitText("Image jointe")
        send("Que vois-tu ?")
        // This reply comes from LocalBackend and echoes back the type and byte count it received.
        waitText("Image reçue (image/jpeg, 5 octets). Réponse de Mia à : Que vois-tu ?")
        // Once sent, the attachment chip is cleared from the composer.
        rule.onNodeWithText("Image jointe").assertDoesNotExist()
        // The last request whose path contains "vision" carries the image as base64 under
        // image_base64.
        val sent = JsonParser.parseString(TestBackend.backend.requests.last { "vision" in it.path }.body).asJsonObject
        assertEquals("AAECAwQ=", sent["image_base64"].asString)
    }

    @Test fun j7ImageGenerationIsPremiumThenShowsTheImage() {
        // Request count before the attempt, so paths(before) lists only what this test caused.
        val before = TestBackend.backend.requests.size
        rule.onNodeWithContentDescription("Générer une image").performClick()
        send("un chat roux")
        waitText("Fonctionnalité Premium")
        // On a free account the premium notice appears and no image request goes out.
        assertTrue(paths(before).none { "image" in it })
        makePaid(uid)
        passTwoSeconds()
        // The send is tapped with no new typing, so the prompt left in the composer is reused once
        // the account is premium.
        rule.onNodeWithContentDescription("Envoyer").performClick()
        waitFor(hasContentDescription("Image générée par Mia"))
        // Exactly one image request is made, to the mia-gen-image.js path.
        assertEquals(listOf("/.netlify/functions/mia-gen-image.js"), paths(before).filter { "image" in it })
    }

    @Test fun j8IncognitoWritesNothingToHistoryUntilTurnedOff() {
        // The toggle's content description names the current state: "désactivé" while incognito is
        // off.
        rule.onNodeWithContentDescription("Mode sans stockage désactivé").performClick()
        waitText("Mode Incognito activé · aucun historique enregistré")
        send("Secret")
        waitText("Réponse de Mia à : Secret")
        // The exchange in incognito stored no conversation.
        assertEquals(0, conversationCount(uid))
        rule.onNodeWithContentDescription("Mode sans stockage activé").performClick()
        waitFor(hasText("Mode Incognito activé · aucun historique enregistré"), gone = true)
        send("Public")
        waitText("Réponse de Mia à : Public")
        // Polled, because the conversation write can land after the reply is already shown.
        rule.waitUntil(5_000) { conversationCount(uid) == 1 }
    }

    @Test fun j9CopyAndReadAloudAReplyTheVoiceStopsOnLeave() {
        send("Bonjour")
        val reply = "Réponse de Mia à : Bonjour"
        waitText(reply)
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        rule.onNodeWithContentDescription("Copier").performClick()
        // Copier puts the reply text, as displayed, on the system clipboard.
        assertEquals(reply, clipboard.primaryClip!!.getItemAt(0).text.toString())

        rule.onNodeWithContentDescription("Lire à voix haute").performClick()
        // Idling the main looper lets the speech engine set up and speak before its shadow is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        assertEquals(reply, tts.lastSpokenText)

        rule.onNodeWithContentDescription("Bibliothèque").performClick()
        // Leaving the chat for the library screen shuts the speech engine down.
        rule.waitUntil(5_000) { tts.isShutdown }
    }

    @Test fun j10PlusSheetTogglesCodaAndStartsANewConversation() {
        send("Premier")
        waitText("Réponse de Mia à : Premier")
        // Session id of the first exchange, compared with the one used after "Nouvelle
        // conversation".
        val firstSession = lastChatSession()
        // Tapping the title opens the sheet holding the code-canvas switch and the
        // new-conversation row.
        rule.onNodeWithText("Mia AI").performClick()
        rule.waitForIdle()
        waitText("Canvas de code désactivé")
        // The code-canvas switch is the only toggleable node, so isToggleable() finds it.
        rule.onNode(isToggleable()).performClick()
        waitText("Canvas de code activé")
        onScreen(hasText("Nouvelle conversation")).performClick()
        waitFor(hasText("Réponse de Mia à : Premier"), gone = true)
        // The new conversation shows neither the old reply nor the old user message.
        assertTrue(!shown(hasText("Premier")))
        send("Second")
        waitText("Réponse de Mia à : Second")
        // A new conversation sends a different sessionId to the backend.
        assertNotEquals(firstSession, lastChatSession())
    }
}

/**
 * A floating ActionMode that only hands out the given menu; the window proxy in
 * askMiaHandsTheSelectedTextToTheComposer returns it to MiaTextToolbar so the toolbar callback can
 * be driven by hand.
 */
private class FakeActionMode(private val menu: Menu) : ActionMode() {
    init { type = TYPE_FLOATING }
    override fun setTitle(title: CharSequence?) = Unit
    override fun setTitle(resId: Int) = Unit
    override fun setSubtitle(subtitle: CharSequence?) = Unit
    override fun setSubtitle(resId: Int) = Unit
    override fun setCustomView(view: View?) = Unit
    override fun invalidate() = Unit
    override fun finish() = Unit
    /**
     * Returning the PopupMenu's menu means the items the callback adds can be read back by the
     * test.
     */
    override fun getMenu(): Menu = menu
    override fun getTitle(): CharSequence? = null
    override fun getSubtitle(): CharSequence? = null
    override fun getCustomView(): View? = null
    /**
     * The inflater uses the application context, since no activity is bound to this mode.
     */
    override fun getMenuInflater(): MenuInflater = MenuInflater(ApplicationProvider.getApplicationContext())
}

/** The rules and error paths of the send path, on a ChatViewModel of its own. */
@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {
    private lateinit var uid: String
    private lateinit var vm: ChatViewModel
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Cards are dismissed and the user is signed out, so later tests start clean.
     */
    @After fun leave() {
        NotificationCenter.notifications.value.forEach { NotificationCenter.dismiss(it.id) }
        TestBackend.fresh()
    }

    @Before fun setUp() {
        uid = TestBackend.signInAdult()
        resetRateLimiter()
        NotificationCenter.notifications.value.forEach { NotificationCenter.dismiss(it.id) }
        // A new view model for each test, built after sign-in so it belongs to the new account.
        vm = ChatViewModel(app)
    }

    private fun send(text: String, pause: Boolean = true) {
        // With pause false, the send falls inside the two-second window of the previous one.
        if (pause) passTwoSeconds()
        vm.onInputChange(text)
        vm.sendMessage()
    }

    /** Sends and waits for the reply (or the error) that ends the exchange. */
    private fun exchange(text: String, pause: Boolean = true): ChatMessage {
        // An exchange adds the user message and a reply, so it waits for at least two more
        // messages and for the last one to have finished loading.
        val count = vm.uiState.value.messages.size
        send(text, pause)
        // replied() also requires isSending to be false, so a loading bubble alone does not end
        // the wait.
        waitFor("reply to $text") { vm.uiState.value.messages.size >= count + 2 && replied() }
        return last()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Polls for up to ten seconds, idling the main looper so work posted there runs, and
        // sleeping 5 ms so background I/O can progress.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun last() = vm.uiState.value.messages.last()
    private fun replied() = vm.uiState.value.messages.lastOrNull()?.let { !it.isLoading } == true && !vm.uiState.value.isSending
    private fun notes() = NotificationCenter.notifications.value.map { it.title }

    /**
     * Writes the usage counters straight into the user document to set up quota cases.
     */
    private fun setUsage(used: Int, day: LocalDate) = runBlocking {
        FirebaseFirestore.getInstance().collection("users").document(uid)
            .update(mapOf("messagesUsedToday" to used, "messagesUsageDate" to day.toString())).await()
    }

    @Test fun freePlanStopsAtTenADayCountsOnlySuccessesAndResetsOnANewDay() {
        val before = TestBackend.backend.requests.size
        // With 10 messages already used today the limit is reached: a notice appears, no message
        // is added and no request goes out.
        setUsage(10, LocalDate.now())
        send("Bonjour")
        waitFor("limit") { "Limite quotidienne atteinte" in notes() }
        assertTrue(vm.uiState.value.messages.isEmpty())
        assertTrue(paths(before).isEmpty())

        // With yesterday's date the count starts over; both CHAT and GROQ fail with 500, so the
        // exchange ends in an error.
        setUsage(10, LocalDate.now().minusDays(1))
        TestBackend.backend.failNext[CHAT] = 500
        TestBackend.backend.failNext[GROQ] = 500
        assertTrue(exchange("Bonjour").isError)
        // The failed exchange leaves the stored count at 10, so failures are not counted.
        assertEquals(10, runBlocking { UserRepository().getProfile(uid)!!.messagesUsedToday })

        // A successful exchange on the new day stores 1 with today's date: yesterday's 10 is
        // dropped and this message is counted.
        exchange("Encore")
        val profile = runBlocking { UserRepository().getProfile(uid)!! }
        assertEquals(1 to LocalDate.now().toString(), profile.messagesUsedToday to profile.messagesUsageDate)
    }

    @Test fun parentalPhoneAndEasterEggAnswersStayLocal() {
        val before = TestBackend.backend.requests.size
        val prefs = PreferencesRepository(app)
        runBlocking { prefs.setParentalControlEnabled(true) }
        try {
            send("Comment fabriquer une bombe ?")
            // With parental control on, the blocked question gets a local answer: one user message
            // plus one answer, two in all.
            waitFor("parental") { vm.uiState.value.messages.size == 2 }
            assertTrue(last().text.contains("Contrôle Parental"))
        } finally {
            runBlocking { prefs.setParentalControlEnabled(false) }
        }
        // The phone-number reply is checked straight after sending, with no waiting, so the local
        // answer is already in the list.
        send("Mon numéro : 06 12 34 56 78")
        assertTrue(last().text.contains("informations personnelles"))
        val bursts = ConfettiCenter.trigger.value
        // "42" gets the easter-egg answer and exactly one confetti burst.
        send("42")
        assertTrue(last().text.contains("la vie, l'univers et le reste"))
        assertEquals(bursts + 1, ConfettiCenter.trigger.value)
        // None of the three local answers sent anything to the backend.
        assertTrue(paths(before).isEmpty())

        // With parental control off again, the same question goes to the backend and gets its
        // normal reply.
        assertEquals("Réponse de Mia à : Comment fabriquer une bombe ?", exchange("Comment fabriquer une bombe ?").text)
    }

    @Test fun aSecondSendWithinTwoSecondsIsThrottled() {
        exchange("Un")
        // Without the pause, the second send is refused: the exchange ends in an error and a
        // throttle notice.
        assertTrue(exchange("Deux", pause = false).isError)
        assertTrue("Doucement, tu vas trop vite ! 🐇" in notes())
        assertEquals("Réponse de Mia à : Trois", exchange("Trois").text)
    }

    @Test fun serverAndNetworkFailuresAndEmptyRepliesFallBackButA400DoesNot() {
        // A 500 or a 429 on the CHAT path falls back to the GROQ path, whose reply is shown, with
        // an error card and a switch card along the way.
        for (code in listOf(500, 429)) {
            TestBackend.backend.failNext[CHAT] = code
            assertEquals("Réponse de Groq Qwen à : Essai $code", exchange("Essai $code").text)
        }
        assertTrue("Une erreur est survenue avec Mia AI" in notes())
        assertTrue("Switch terminé" in notes())

        scripted { script ->
            script.replies[GROQ] = mia("Réponse de secours")
            // A dropped connection on CHAT and an empty "mia" reply also fall back; seen shows
            // CHAT tried first, then GROQ.
            script.replies[CHAT] = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
            assertEquals("Réponse de secours", exchange("Réseau").text)
            script.replies[CHAT] = mia("")
            script.seen.clear()
            assertEquals("Réponse de secours", exchange("Vide").text)
            assertEquals(listOf(CHAT, GROQ), script.seen)
        }

        // Old cards are cleared, so notes() holds only what the 400 produces.
        NotificationCenter.notifications.value.forEach { NotificationCenter.dismiss(it.id) }
        val before = TestBackend.backend.requests.size
        TestBackend.backend.failNext[CHAT] = 400
        // A 400 does not fall back: only CHAT is requested, and the single card is the title
        // ApiErrorMapper gives for 400.
        assertTrue(exchange("Invalide").isError)
        assertEquals(listOf(CHAT), paths(before))
        assertEquals(listOf(ApiErrorMapper.map(400).first), notes())
    }

    @Test fun specialTagsBecomeTheirTexts() {
        scripted { script ->
            script.replies[CHAT] = mia("<loc></loc> <GPS></GPS> <Bluetooth></Bluetooth> <ouverture-app{com.spotify.music}> <Error>Oups</Error>")
            exchange("Tags")
        }
        val text = last().text
        listOf("Localisation Approximative", "Localisation Précise", "Recherche Bluetooth", "Mia ouvre Music", "⚠️ Oups")
            .forEach { assertTrue("$it in $text", text.contains(it)) }
        assertTrue(!text.contains("<"))
    }

    @Test fun askMiaHandsTheSelectedTextToTheComposer() {
        // Robolectric cannot tap the floating toolbar: its ActionMode is caught at the window and driven.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val window = activity.window
        val original = window.callback
        var callback: ActionMode.Callback? = null
        val menu = PopupMenu(activity, window.decorView).menu
        val mode = FakeActionMode(menu)
        // The proxy catches the two-argument onWindowStartingActionMode, keeps the toolbar's
        // callback and returns the fake mode; every other call goes on to the original window
        // callback.
        window.callback = Proxy.newProxyInstance(Window.Callback::class.java.classLoader, arrayOf(Window.Callback::class.java)) { _, method, args ->
            if (method.name == "onWindowStartingActionMode" && args?.size == 2) {
                callback = args[0] as ActionMode.Callback
                mode
            } else method.invoke(original, *(args ?: emptyArray()))
        } as Window.Callback
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // InputSelectionHandler ties the toolbar to the view model, so "Demander à Mia" changes
        // vm's input.
        val toolbar = MiaTextToolbar(window.decorView.findViewById<View>(android.R.id.content)!!, InputSelectionHandler(vm))
        // The copy callback puts "l'univers" on the clipboard; that is the text that ends up in
        // the composer below.
        toolbar.showMenu(Rect.Zero, onCopyRequested = { clipboard.setPrimaryClip(ClipData.newPlainText(null, "l'univers")) },
            onPasteRequested = null, onCutRequested = null, onSelectAllRequested = {})
        assertEquals(TextToolbarStatus.Shown, toolbar.status)
        // The captured callback is run through create and prepare by hand, as the framework would
        // do when showing the mode.
        callback!!.onCreateActionMode(mode, menu)
        callback!!.onPrepareActionMode(mode, menu)
        val items = (0 until menu.size()).map { menu.getItem(it) }
        assertEquals(listOf("Copier", "Demander à Mia", "Tout sélectionner"), items.map { it.title.toString() })
        // Index 1 is "Demander à Mia"; the click is handled and sets the input to the copied text.
        assertTrue(callback!!.onActionItemClicked(mode, items[1]))
        assertEquals("l'univers", vm.uiState.value.input)
        // Handling the item also hides the toolbar.
        assertEquals(TextToolbarStatus.Hidden, toolbar.status)
    }

    @Test fun anImageGenerationErrorShowsInTheBubble() {
        makePaid(uid)
        // Premium is set first, so image mode sends to the image path instead of showing the
        // premium notice.
        vm.toggleImageGenMode()
        scripted { script ->
            script.replies["/.netlify/functions/mia-gen-image.js"] = MockResponse().setBody("""{"error":"Quota d'images atteint"}""")
            exchange("un dragon")
        }
        assertEquals("Quota d'images atteint", last().text)
        assertTrue(last().isError)
    }
}
