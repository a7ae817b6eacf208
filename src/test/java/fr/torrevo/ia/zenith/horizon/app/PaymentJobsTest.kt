/*
 * Drives the subscription screen of MainActivity under Robolectric: it opens Settings, picks a
 * plan, follows the checkout page loaded in a WebView and checks the texts shown, the stored plan
 * and the requests recorded by TestBackend.backend. The rule chain signs an adult in and clears
 * shared process state before the activity launches, so launch routes past login. Every checkout
 * goes through checkoutWebView, which finds the WebView in the activity's view tree, then
 * payAndReturn, which reads the page and hands its link to the WebView's client as a tapped link
 * would be. The capture outcome follows TestBackend.backend.captureStatus, which the second test
 * sets to COMPLETED and puts back to DECLINED.
 */
package fr.torrevo.ia.zenith.horizon.app

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.children
import com.google.firebase.auth.FirebaseAuth
import fr.torrevo.ia.zenith.horizon.app.data.model.PlanTier
import fr.torrevo.ia.zenith.horizon.app.data.network.RateLimiter
import fr.torrevo.ia.zenith.horizon.app.data.repository.UserRepository
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NotificationCenter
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
import java.net.URL

/** J19: Settings > Abonnement, the plans, the Club code and the XPay checkout against the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class PaymentJobsTest {
    /**
     * Set in the rule's before(), ahead of any test body; used to check that request bodies and
     * the stored plan belong to this user.
     */
    private lateinit var uid: String
    /**
     * Launches MainActivity only when the chain reaches it, after the outer resource has signed
     * in.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    // Signed in before MainActivity starts, so the launch screen routes to main.
    @get:Rule val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            uid = TestBackend.signInAdult()
            // Sets RateLimiter's static field lastAcquiredAt to null through reflection (the null
            // receiver is what static access needs), so a value left by an earlier test in the
            // same process doesn't carry into this one.
            RateLimiter::class.java.getDeclaredField("lastAcquiredAt").apply { isAccessible = true }.set(null, null)
            // Dismisses each notification still listed, so a card left by an earlier test can't
            // match or hide the texts checked here.
            NotificationCenter.notifications.value.forEach { NotificationCenter.dismiss(it.id) }
        }
    }).around(compose)

    /**
     * With the default capture status the payment is refused: the plan stays FREE and the Plus
     * button is still offered afterwards.
     */
    @Test fun plusCheckoutFromSettingsIsRefusedByTheBillingStandIn() {
        openPayment()
        // The free plan is the current one: its card carries the mark instead of its own label.
        assertEquals(1, compose.onAllNodesWithText("✓ Ton plan actuel").fetchSemanticsNodes().size)
        assertFalse(has("Plan de base"))
        compose.onNodeWithText("Choisir Plus").performScrollTo().performClick()
        val web = checkoutWebView()
        // The order id is the token query parameter of the URL the WebView last loaded; the
        // capture request checked later must carry this same id.
        val token = Uri.parse(shadowOf(web).lastLoadedUrl).getQueryParameter("token")!!
        // The last create-order request must ask for the plus plan and include this user's uid.
        val create = TestBackend.backend.requests.last { it.path.endsWith("/paypal-create-order") }
        assertTrue(create.body.contains("\"plan\":\"plus\"") && create.body.contains(uid))
        payAndReturn(web)
        waitText("Paiement refusé")
        waitText("Le paiement n'a pas pu être confirmé 😕")
        val capture = TestBackend.backend.requests.last { it.path.endsWith("/paypal-capture-order") }
        // The capture body must name the order from the token and hold a value containing PAYER-.
        assertTrue(capture.body.contains("\"orderID\":\"$token\"") && capture.body.contains("PAYER-"))
        // Reads the plan back through UserRepository, blocking the test thread, to confirm the
        // refused capture left it at FREE.
        assertEquals(PlanTier.FREE, runBlocking { UserRepository().getPlan(uid) })
        assertTrue(has("Choisir Plus"))
        // The error card covers the top bar until its time is up.
        compose.waitUntil(15_000) { !has("Paiement refusé") }
        // Back is only tapped once the error card is gone; leaving the subscription screen must
        // return to the Settings list.
        compose.onNodeWithContentDescription("Retour").performScrollTo().performClick()
        compose.waitUntil(10_000) { !has("Mia AI Plus") && has("Abonnement") }
    }

    /**
     * Covers the Club code, a paid capture that makes the account Pro, and a checkout attempt
     * after signing out.
     */
    @Test fun clubCodeCompletedCaptureAndSignedOutCheckout() {
        openPayment()
        // Validating with an empty field must not show the confirmation.
        compose.onNodeWithText("Valider le code").performScrollTo().performClick()
        assertFalse(has("Code Club reçu ✨"))
        // The field shows the input upper-cased with its trailing space kept: "mia-club " becomes
        // "MIA-CLUB ".
        compose.onNode(hasSetTextAction()).performTextInput("mia-club ")
        compose.onNode(hasSetTextAction() and hasText("MIA-CLUB ")).assertExists()
        compose.onNodeWithText("Valider le code").performClick()
        waitText("Code Club reçu ✨")

        // Only test code makes the billing stand-in answer paid.
        TestBackend.backend.captureStatus = "COMPLETED"
        // The finally puts DECLINED back even if a wait times out, since TestBackend.backend is
        // read by every test in the process.
        try {
            compose.onNodeWithText("Choisir Pro").performScrollTo().performClick()
            payAndReturn(checkoutWebView())
            waitText("Bienvenue dans Mia AI Pro.")
        } finally {
            TestBackend.backend.captureStatus = "DECLINED"
        }
        // After the paid capture the success title shows and the stored plan reads PRO.
        assertTrue(has("Abonnement activé 🎉"))
        assertEquals(PlanTier.PRO, runBlocking { UserRepository().getPlan(uid) })
        compose.onNodeWithText("Continuer").performClick()
        // With Pro current its button goes away, while the free card shows its own label again
        // since it is no longer the current plan.
        compose.waitUntil(10_000) { !has("Choisir Pro") && has("Choisir Plus") && has("Plan de base") }

        // Signs out with the screen still open: the next checkout attempt must stop at the sign-in
        // message.
        FirebaseAuth.getInstance().signOut()
        compose.onNodeWithText("Choisir Plus").performScrollTo().performClick()
        waitText("Connecte-toi avant de t'abonner.")
    }

    /**
     * Waits up to 15 seconds for the main screen's Réglages button, since launch routing comes
     * first, then scrolls to Abonnement and waits for the plan list.
     */
    private fun openPayment() {
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Réglages").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Réglages").performClick()
        compose.waitUntil(10_000) { has("Abonnement") }
        compose.onNodeWithText("Abonnement").performScrollTo().performClick()
        waitText("Mia AI Plus")
    }

    /**
     * Polls for up to ten seconds until a WebView exists anywhere under the decor view, then
     * searches again to return it.
     */
    private fun checkoutWebView(): WebView {
        compose.waitUntil(10_000) { findWebView(compose.activity.window.decorView) != null }
        return findWebView(compose.activity.window.decorView)!!
    }

    /**
     * Depth-first: the view itself if it is a WebView, else the first match among its children in
     * order; a leaf that isn't a WebView gives null.
     */
    private fun findWebView(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { findWebView(it) }

    /** Follows the "Payer" link of the stand-in's checkout page: the WebView's client gets the return URL. */
    private fun payAndReturn(web: WebView) {
        // Fetches the last loaded URL with a blocking read outside the WebView, to get the page's
        // markup.
        val page = URL(shadowOf(web).lastLoadedUrl).readText()
        // Takes the first href on the page; the !! fails the test when the page holds no link.
        val href = Regex("href=\"([^\"]+)\"").find(page)!!.groupValues[1]
        // A request describing a main-frame GET with a user gesture and no headers, pointing at
        // that link.
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(href)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders(): Map<String, String> = emptyMap()
        }
        // Called on the UI thread, where WebView callbacks run; the client must return true,
        // meaning it handled the return URL itself instead of letting the WebView load it.
        compose.runOnUiThread { assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request)) }
    }

    /**
     * True when at least one node currently shows exactly this text.
     */
    private fun has(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Up to ten seconds; waitUntil throws a timeout if the text never shows.
     */
    private fun waitText(text: String) = compose.waitUntil(10_000) { has(text) }
}
