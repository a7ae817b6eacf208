/*
 * Tests the repositories and view model behind parts of Settings without any UI:
 * AdminAccessRepository's access checks, ConnectorRepository's calls with and without a signed-in
 * user, and IdeaViewModel over a Firestore instance that can't write. answering builds an
 * AdminAccessRepository whose OkHttp client is cut short by an interceptor, so every call gets a
 * fixed 200 body and no request leaves the process. The other checks go through TestBackend, whose
 * recorded requests show what was sent.
 */
package fr.torrevo.ia.zenith.horizon.app

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import fr.torrevo.ia.zenith.horizon.app.data.connectors.ConnectorRepository
import fr.torrevo.ia.zenith.horizon.app.data.repository.AdminAccessRepository
import fr.torrevo.ia.zenith.horizon.app.data.repository.IdeaRepository
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NotificationCenter
import fr.torrevo.ia.zenith.horizon.app.ui.screens.idea.IdeaUiState
import fr.torrevo.ia.zenith.horizon.app.ui.screens.idea.IdeaViewModel
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** The rules and error paths under J16–J18: access checks, connector calls, a failing idea store. */
@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {

    /** A repository whose every check gets this 200 body without any server. */
    private fun answering(body: String) = AdminAccessRepository(OkHttpClient.Builder().addInterceptor { chain ->
        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(body.toResponseBody()).build()
    }.build())

    @Test fun accessChecksGrantListedUidsAndDenyErrorsAndNonJson() = runBlocking {
        val backend = TestBackend.fresh()
        val uid = "admin-${UUID.randomUUID()}"
        backend.adminUids += uid
        val repo = AdminAccessRepository()
        assertTrue(repo.isAdmin(uid))
        // A uid not in the list is denied.
        assertFalse(repo.isFriend(uid))
        assertFalse(repo.isAdmin("other-${UUID.randomUUID()}"))
        // The next admin check answers 500: a server error counts as a denial.
        backend.failNext["/.Netlify/functions/auth/mia/android/admin.js"] = 500
        assertFalse(repo.isAdmin(uid))
        // A 200 whose body isn't JSON is denied even though it contains the word; a plain true is
        // granted.
        assertFalse(answering("<html>authorized</html>").isAdmin(uid))
        assertTrue(answering("true").isAdmin(uid))
    }

    @Test fun connectorStatusAnswersAndCallsNeedASignedInUser() = runBlocking {
        val backend = TestBackend.fresh()
        val uid = TestBackend.signInAdult()
        backend.connected(uid) += "notion"
        val repo = ConnectorRepository()
        // status returns a Result, and getOrThrow turns a failure into a test failure.
        val status = repo.status("notion").getOrThrow()
        assertTrue(status.connected)
        assertTrue(status.accountLabel!!.isNotBlank())
        assertFalse(repo.status("slack").getOrThrow().connected)
        // The server's refusal reaches the caller as the failure's message.
        assertEquals("Ce connecteur n'est pas connecté.", repo.disconnect("slack").exceptionOrNull()?.message)

        // After sign-out, each of the three calls fails with the same message without sending
        // anything: the request count is unchanged and the connection stays on the backend.
        FirebaseAuth.getInstance().signOut()
        val sent = backend.requests.size
        listOf(repo.authorize("notion"), repo.status("notion"), repo.disconnect("notion")).forEach {
            assertEquals("Compte Mia AI requis", it.exceptionOrNull()?.message)
        }
        assertEquals(sent, backend.requests.size)
        assertTrue("notion" in backend.connected(uid))
    }

    @Test fun failingIdeaStoreShowsErrorAndKeepsText() {
        // A store whose state was never set up: every write fails.
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        // allocateInstance creates the object without running any constructor.
        val broken = unsafe.allocateInstance(FirebaseFirestore::class.java) as FirebaseFirestore
        val viewModel = IdeaViewModel(IdeaRepository(broken))
        viewModel.onTextChange("Une idée")
        viewModel.submit()
        // Idles the main looper so the submit's work and its failure are handled before checking.
        shadowOf(Looper.getMainLooper()).idle()
        // The state equals one built from the defaults plus the text, so only the text survives
        // the failed submit, and the newest notification is the error.
        assertEquals(IdeaUiState(text = "Une idée"), viewModel.uiState.value)
        assertEquals("Envoi impossible", NotificationCenter.notifications.value.last().title)
    }
}
