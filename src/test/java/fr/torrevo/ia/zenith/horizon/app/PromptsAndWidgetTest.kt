/*
 * Exercises the rating prompt and the update check through their view models directly, and the
 * quick-message widget through Robolectric's AppWidgetManager shadow and QuickMessageActivity. No
 * compose rule runs here, so progress comes from runLooperUntil, a bounded loop that idles the
 * main looper: settle waits for a view model's coroutines, and pump runs a DataStore write on IO
 * while the main looper keeps turning. Stored preferences are cleared before each test, so the
 * prompt state starts empty every time.
 */
package fr.torrevo.ia.zenith.horizon.app

import android.app.Application
import android.appwidget.AppWidgetManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.firestore.FirebaseFirestore
import fr.torrevo.ia.zenith.horizon.app.data.local.PreferencesRepository
import fr.torrevo.ia.zenith.horizon.app.data.local.dataStore
import fr.torrevo.ia.zenith.horizon.app.data.repository.UpdateCheckViewModel
import fr.torrevo.ia.zenith.horizon.app.ui.components.rating.RatingStep
import fr.torrevo.ia.zenith.horizon.app.ui.components.rating.RatingViewModel
import fr.torrevo.ia.zenith.horizon.app.widget.MiaQuickMessageWidget
import fr.torrevo.ia.zenith.horizon.app.widget.QuickMessageActivity
import kotlinx.coroutines.*
import kotlinx.coroutines.tasks.await
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/** J24 the home-screen widget; the rules of J21 (rating prompt) and J22 (update check) on their view models. */
@RunWith(RobolectricTestRunner::class)
class PromptsAndWidgetTest {
    /**
     * A new repository on each access, all over the same app-wide dataStore.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val prefs get() = PreferencesRepository(app)

    /**
     * Clears every stored preference through pump, so the edit completes before the test starts.
     */
    @Before fun freshPreferences() { pump { app.dataStore.edit { it.clear() } } }

    /**
     * Two stars return false and lead to a feedback step; the comment is stored with its stars and
     * uid, and after the thank-you the prompt doesn't come back.
     */
    @Test fun lowRatingFeedbackIsStoredThenThePromptEnds() {
        val uid = TestBackend.signInAdult()
        val vm = promptedRating()
        assertFalse(vm.onStarsSelected(2))
        assertEquals(RatingStep.Feedback(2), vm.step.value)
        // The random suffix lets the query single out this run's document even if the collection
        // holds others.
        val comment = "Trop lent ${UUID.randomUUID()}"
        vm.submitFeedback(2, comment)
        settle(vm)
        assertEquals(RatingStep.ThankYou, vm.step.value)
        // single fails when no document, or more than one, has this comment.
        val stored = runBlocking { FirebaseFirestore.getInstance().collection("feedback").get().await() }
            .documents.single { it.getString("comment") == comment }
        assertEquals(2L, stored.getLong("stars"))
        assertEquals(uid, stored.getString("uid"))
        vm.closeThankYou()
        // Once the thank-you is closed, a further successful exchange still leaves the prompt
        // hidden.
        assertEquals(RatingStep.Hidden, afterExchange(vm))
    }

    @Test fun laterWaitsSevenDaysWhileNeverAndFiveStarsStopThePrompt() {
        val later = promptedRating()
        // Later hides the prompt: the very next exchange keeps it hidden.
        later.dismissLater()
        assertEquals(RatingStep.Hidden, afterExchange(later))
        // Backdates the last prompt by eight days (8 × 24 × 60 × 60 × 1000 = 691 200 000 ms), past
        // the seven-day wait, so the next exchange shows the stars again.
        pump { prefs.setLastRatingPromptAt(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000) }
        assertEquals(RatingStep.PickStars, afterExchange(later))

        // Never wins even with the last prompt time reset to 0.
        later.neverAskAgain()
        pump { prefs.setLastRatingPromptAt(0) }
        assertEquals(RatingStep.Hidden, afterExchange(later))

        // With the never flag cleared, a new view model shows the stars on its first exchange, so
        // the exchanges counted before carry over to it.
        pump { prefs.setNeverAskRating(false) }
        val rated = RatingViewModel(app)
        assertEquals(RatingStep.PickStars, afterExchange(rated))
        // Five stars return true, and the prompt stays hidden afterwards.
        assertTrue(rated.onStarsSelected(5))
        assertEquals(RatingStep.Hidden, afterExchange(rated))
    }

    @Test fun updateCheckComparesWithTheAppVersionAndRemembersLater() {
        val backend = TestBackend.fresh()
        // Each check builds a new view model and waits for its coroutines, so each result comes
        // from one fetch.
        fun check() = UpdateCheckViewModel(app).also { settle(it) }
        // With the version the fresh backend reports, no update is offered.
        assertNull(check().updateAvailable.value)
        // A random version under 9., so it differs from the app's own and from any earlier run.
        val remote = "9.${UUID.randomUUID().toString().take(8)}"
        backend.appVersion = remote
        try {
            val vm = check()
            assertEquals(remote, vm.updateAvailable.value)
            // Dismiss clears the offer at once, and a new check for that same version still gives
            // null, so the dismissal is stored.
            vm.dismiss()
            assertNull(vm.updateAvailable.value)
            settle(vm)
            assertNull(check().updateAvailable.value)
            // The next version fetch fails with 503: that check offers nothing, and the following
            // one offers the newer version despite the earlier dismissal.
            backend.appVersion = "$remote.1"
            backend.failNext["/version/app/application.txt"] = 503
            assertNull(check().updateAvailable.value)
            assertEquals("$remote.1", check().updateAvailable.value)
        } finally {
            // Puts the backend's version back to 3.1.2 whatever the outcome.
            backend.appVersion = "3.1.2"
        }
    }

    @Test fun widgetClickOpensQuickMessageThatReachesTheChatFunction() {
        val backend = TestBackend.fresh()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Creates a widget with the quick-message layout and clicks its root view; that click must
        // start QuickMessageActivity.
        val id = widgets.createWidget(MiaQuickMessageWidget::class.java, R.layout.widget_quick_message)
        widgets.getViewFor(id).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(QuickMessageActivity::class.java.name, opened.component?.className)

        // Builds the activity from the very intent the widget started.
        val activity = Robolectric.buildActivity(QuickMessageActivity::class.java, opened).setup().get()
        val before = backend.requests.size
        // Blank text: the button stays enabled and no request reaches the backend.
        assertTrue(send(activity, "   ").isEnabled)
        assertEquals(before, backend.requests.size)
        // Surrounding spaces are trimmed: the chat body must hold the quoted text without them.
        send(activity, "  Coucou depuis le widget ")
        runLooperUntil { ShadowToast.getLatestToast() != null }
        assertEquals("Mia AI a reçu ton message ✨", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requests.any { it.path == "/.netlify/functions/chat" && it.body.contains("\"Coucou depuis le widget\"") })
        // After a successful send the activity finishes itself.
        assertTrue(activity.isFinishing)
    }

    @Test fun quickMessageReportsAFailingBackend() {
        val activity = Robolectric.buildActivity(QuickMessageActivity::class.java).setup().get()
        // failNext is set after setup, so only the send meets the 500.
        TestBackend.fresh().failNext["/.netlify/functions/chat"] = 500
        send(activity, "Encore")
        runLooperUntil { ShadowToast.getLatestToast() != null }
        assertEquals("Impossible d'envoyer le message", ShadowToast.getTextOfLatestToast())
    }

    /** A rating view model after six successful exchanges, showing the star picker. */
    private fun promptedRating(): RatingViewModel {
        // Five exchanges keep the prompt hidden; the sixth shows the stars.
        val vm = RatingViewModel(app)
        repeat(5) { assertEquals(RatingStep.Hidden, afterExchange(vm)) }
        assertEquals(RatingStep.PickStars, afterExchange(vm))
        return vm
    }

    /**
     * Records one exchange and returns the step once the view model's coroutines are done.
     */
    private fun afterExchange(vm: RatingViewModel): RatingStep {
        vm.recordSuccessfulExchange()
        settle(vm)
        return vm.step.value
    }

    /**
     * The form is the content view's first child, with the text field at index 0 and the send
     * button at index 1; another layout order breaks this helper.
     */
    private fun send(activity: QuickMessageActivity, text: String): Button {
        val form = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        (form.getChildAt(0) as EditText).setText(text)
        return (form.getChildAt(1) as Button).also { it.performClick() }
    }

    /** Runs the main looper until the view model's coroutines are done. */
    private fun settle(vm: ViewModel) = runLooperUntil { vm.viewModelScope.coroutineContext[Job]!!.children.none { it.isActive } }

    /** A preference write off the main thread: DataStore runs each edit in its caller's context, the view models' on main. */
    private fun pump(write: suspend () -> Unit) {
        // Launched in a throwaway IO scope; runLooperUntil fails the test with "still busy" if the
        // write hasn't completed.
        val job = CoroutineScope(Dispatchers.IO).launch { write() }
        runLooperUntil { job.isCompleted }
    }

    /**
     * Up to 2 000 rounds of idle, check and 5 ms sleep, so about ten seconds of sleeping plus idle
     * time before failing.
     */
    private fun runLooperUntil(done: () -> Boolean) {
        repeat(2_000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(5)
        }
        error("still busy")
    }
}
