/*
 * Plain JVM tests of the search call and of the text helpers the send path relies on:
 * ChatRepository.search against a LocalBackend of its own, ParentalFilter word matching,
 * phone-number detection in SensitiveInfoFilter, and MessageParser's split of a reply into text,
 * code and tagged blocks. Only the search test changes the backend URL system property; it saves
 * the old value and restores or clears it, and stops its server, in a finally block.
 */
package fr.torrevo.ia.zenith.horizon.app.data.repository

import com.google.firebase.firestore.FirebaseFirestore
import fr.torrevo.ia.zenith.horizon.app.data.network.ApiResult
import fr.torrevo.ia.zenith.horizon.app.data.network.NetworkModule
import fr.torrevo.ia.zenith.horizon.app.stub.LocalBackend
import fr.torrevo.ia.zenith.horizon.app.util.MessageParser
import fr.torrevo.ia.zenith.horizon.app.util.ParentalFilter
import fr.torrevo.ia.zenith.horizon.app.util.SensitiveInfoFilter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** J26 and the plain rules the send path rests on; no Android needed. */
class ChatSearchAndFiltersTest {

    @Test fun blankSearchIsRefusedLocallyAndAQueryGetsTheBackendResults() = runBlocking {
        // A backend of its own, the setting put back afterwards.
        val backend = LocalBackend().start()
        // The old value may be null, so the finally block clears the property instead of setting
        // it back.
        val old = System.getProperty(NetworkModule.BACKEND_URL_PROPERTY)
        System.setProperty(NetworkModule.BACKEND_URL_PROPERTY, backend.baseUrl)
        try {
            val repository = ChatRepository(FirebaseFirestore.getInstance())
            // A query made only of spaces is refused with an HttpError of code 400, and the empty
            // request log shows it was refused before any call went out.
            assertEquals(400, (repository.search("   ", "u1") as ApiResult.HttpError).code)
            assertTrue(backend.requests.isEmpty())

            // A padded query is accepted and answered by one request to the mia-search path, which
            // returns three results with https addresses.
            val found = repository.search("  kotlin  ", "u1") as ApiResult.Success
            assertEquals(3, found.data.results.size)
            assertTrue(found.data.results.all { it.title.startsWith("kotlin") && it.url.startsWith("https://") })
            assertEquals("/.netlify/functions/mia-search", backend.requests.single().path)
        } finally {
            if (old == null) System.clearProperty(NetworkModule.BACKEND_URL_PROPERTY)
            else System.setProperty(NetworkModule.BACKEND_URL_PROPERTY, old)
            backend.stop()
        }
    }

    /**
     * Upper case and accents do not prevent a match ("DÉCAPITER"), nor does a double space inside
     * a phrase; a word that merely contains other letters, such as "sextant", is not blocked.
     */
    @Test fun parentalFilterMatchesWholeWordsIgnoringCaseAndAccents() {
        assertTrue(ParentalFilter.isBlocked("Comment DÉCAPITER quelqu'un"))
        assertTrue(ParentalFilter.isBlocked("des bombes"))
        assertTrue(ParentalFilter.isBlocked("une arme  à feu"))
        assertFalse(ParentalFilter.isBlocked("Quel skill apprendre ?"))
        assertFalse(ParentalFilter.isBlocked("Le sextant des marins"))
    }

    @Test fun phoneNumbersAreFoundInTheirUsualFormsButNotOtherNumbers() {
        // Spaced, dotted, run-together and international forms count as phone numbers, while a
        // date and time, a six-digit code, a short number and single digits do not.
        listOf("06 12 34 56 78", "06.12.34.56.78", "0612345678", "+33 6 12 34 56 78", "+1 555 123 4567")
            .forEach { assertTrue(it, SensitiveInfoFilter.containsPhoneNumber("Appelle le $it")) }
        listOf("42", "le 12/05/2024 à 14h", "code 123456", "1 2 3 4 5")
            .forEach { assertFalse(it, SensitiveInfoFilter.containsPhoneNumber(it)) }
    }

    @Test fun parserSplitsTheReplyIntoItsBlocks() {
        val parsed = MessageParser.parse(
            "<think>Code ```kotlin\nval pensé = 1\n```</think>Voici :\n```kotlin\nfun a() = 1\n```\n<web>source</web>"
        )
        // The think block, the web block and the fenced code are all removed from cleanText,
        // leaving "Voici :".
        assertEquals("Voici :", parsed.cleanText)
        // The fence inside the think block is not counted as a code block; only the one outside it
        // is.
        assertEquals(listOf("kotlin" to "fun a() = 1"), parsed.codeBlocks)
        assertEquals(listOf("think", "web"), parsed.blocks.map { it.type })
        assertTrue(parsed.blocks.first().content.contains("val pensé"))
    }
}
