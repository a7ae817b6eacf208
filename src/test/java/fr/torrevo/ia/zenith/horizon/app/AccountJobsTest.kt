/*
 * Robolectric Compose tests that drive MainActivity to check where the app routes after launch,
 * sign-up, password, email-link and provider sign-in, the birth-date gate and bans. Each case
 * calls relaunch, which closes the running activity, resets TestBackend, runs a setup lambda that
 * creates or signs in accounts, and only then launches, so the activity starts on the prepared
 * state. Helpers find nodes by their visible French text, scroll them into view when they sit in a
 * scrollable, and poll for up to 10 seconds. backFinishes shows what is left on the back stack.
 */
package fr.torrevo.ia.zenith.horizon.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import fr.torrevo.ia.zenith.horizon.app.data.model.UserProfile
import fr.torrevo.ia.zenith.horizon.app.data.repository.UserRepository
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.Period
import java.util.UUID

/** J1–J4: routing at launch, sign-in, age gate and banned screen, run from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * An empty rule, because relaunch starts the activity by hand, several times per test.
     */
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Null until the first relaunch; both relaunch and close shut it, so only one activity runs at
     * a time.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    private val auth get() = FirebaseAuth.getInstance()
    /**
     * The main screen is recognised by the node described as Bibliothèque.
     */
    private val main = hasContentDescription("Bibliothèque")

    @After fun close() { scenario?.close() }

    /** Closes the running activity, prepares the accounts, then starts MainActivity again. */
    private fun <T> relaunch(prepare: () -> T): T {
        scenario?.close()
        TestBackend.fresh()
        // prepare runs before the launch, and its result, often a uid, is handed back to the test.
        return prepare().also { scenario = ActivityScenario.launch(MainActivity::class.java) }
    }

    /**
     * A random UUID makes each address unique across calls.
     */
    private fun newEmail() = "acc-${UUID.randomUUID()}@test.example"
    /**
     * Every account made here has the password secret123, which the sign-in steps type later;
     * blocks until the backend returns the uid.
     */
    private fun signUp(email: String = newEmail()): String =
        runBlocking { auth.createUserWithEmailAndPassword(email, "secret123").await().user!!.uid }

    private fun profiles() = FirebaseFirestore.getInstance().collection("users")
    /**
     * Writes banned and banReason straight into the users document, as another client would, so
     * the app learns of the ban while running.
     */
    private fun writeBan(uid: String, reason: String) =
        runBlocking { profiles().document(uid).update(mapOf("banned" to true, "banReason" to reason)).await() }

    /**
     * Polls until at least one node matches; waitUntil throws if none appears within 10 seconds.
     */
    private fun waitFor(m: SemanticsMatcher) =
        rule.waitUntil(10_000) { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
    private fun waitText(t: String) = waitFor(hasText(t))
    /**
     * Unlike waitText, looks once without waiting.
     */
    private fun shown(t: String) = rule.onAllNodes(hasText(t)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Scrolls only when the node has a scrollable ancestor, because performScrollTo fails on a
     * node without one.
     */
    private fun onScreen(m: SemanticsMatcher) = rule.onNode(m).let {
        if (rule.onAllNodes(m and hasAnyAncestor(hasScrollAction())).fetchSemanticsNodes().isEmpty()) it
        else it.performScrollTo()
    }
    private fun click(t: String) { onScreen(hasText(t) and hasClickAction()).performClick() }
    /**
     * performTextReplacement replaces the whole field, so a second call on the same field leaves
     * only the new value, as the repeated typeDate calls need.
     */
    private fun type(label: String, v: String) { onScreen(hasSetTextAction() and hasText(label)).performTextReplacement(v) }
    private fun typeDate(d: Int, m: Int, y: Int) { type("Jour", "$d"); type("Mois", "$m"); type("Année", "$y") }

    /** Presses Back; true when the activity finishes, i.e. nothing was left under the current screen. */
    private fun backFinishes(): Boolean {
        var finishing = false
        // The back press and the isFinishing read both run on the main thread inside onActivity,
        // so the flag reflects that press.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed(); finishing = it.isFinishing }
        return finishing
    }

    @Test fun j1RoutesAtLaunch() {
        relaunch { }
        waitText("Se connecter")

        // A profile already marked banned at launch must open the banned screen with its reason.
        relaunch { signUp().also { profiles().document(it).set(UserProfile(uid = it, banned = true, banReason = "Spam répété")) } }
        waitText("Raison : Spam répété")
        // Launch and the ban listener both open "banned": one entry, so Back from login closes the app.
        click("Retour à la connexion")
        waitText("Se connecter")
        assertTrue(backFinishes())

        // A fresh account without a birth date lands on the age gate.
        relaunch { signUp() }
        waitText("Ta date de naissance")

        // An adult account that is already set up goes straight to main.
        relaunch { TestBackend.signInAdult() }
        waitFor(main)
    }

    @Test fun banWrittenWhileSignedInMovesToBannedExceptOnLogin() {
        val uid = relaunch { TestBackend.signInAdult() }
        waitFor(main)
        writeBan(uid, "Abus signalé")
        waitText("Raison : Abus signalé")
        // The whole stack was cleared: Back cannot return to main.
        assertTrue(backFinishes())

        // Banned before launch, then sent back to login: a ban written afterwards must not pull
        // the login screen over to banned.
        val other = relaunch { TestBackend.signInAdult().also { writeBan(it, "Ancien") } }
        waitText("Raison : Ancien")
        click("Retour à la connexion")
        waitText("Se connecter")
        writeBan(other, "Nouveau")
        // waitForIdle gives the ban update time to arrive before checking that login is still
        // shown.
        rule.waitForIdle()
        assertTrue(shown("Se connecter"))
        assertFalse(shown("Raison : Nouveau"))
    }

    @Test fun j2SignUpGoesToAgeGateAndReturningSignInToMain() {
        relaunch { }
        waitText("Se connecter")
        click("Pas de compte ? En créer un")
        val email = newEmail()
        type("Adresse e-mail", email)
        type("Mot de passe", "secret123")
        click("Créer mon compte")
        waitText("Ta date de naissance")
        // The account created through the form is the one now signed in.
        assertEquals(email, auth.currentUser?.email)

        val adult = newEmail()
        // Creating the adult and then signing out leaves a returning account that must sign in
        // through the form.
        relaunch { TestBackend.signInAdult(adult); auth.signOut() }
        waitText("Se connecter")
        type("Adresse e-mail", adult)
        type("Mot de passe", "secret123")
        click("Se connecter")
        waitFor(main)
    }

    @Test fun loginErrorsToggleAndEmailLink() {
        val email = newEmail()
        relaunch { signUp(email); auth.signOut() }
        waitText("Se connecter")
        click("Se connecter")
        // Submitting empty fields shows the error, and switching to sign-up mode must clear it.
        waitText("Merci de remplir tous les champs.")
        click("Pas de compte ? En créer un")
        assertFalse(shown("Merci de remplir tous les champs."))
        click("Déjà un compte ? Se connecter")

        type("Adresse e-mail", email)
        type("Mot de passe", "mauvais-mdp")
        click("Se connecter")
        waitText("Mot de passe incorrect.")
        // A wrong password leaves nobody signed in.
        assertEquals(null, auth.currentUser)

        // An invalid address must show the validation error and send no link.
        type("Adresse e-mail", "pas-une-adresse")
        click("Recevoir un lien de connexion")
        waitText("Entre une adresse e-mail valide.")
        assertFalse(shown("Lien envoyé ! Colle-le ci-dessous."))

        val linkEmail = newEmail()
        type("Adresse e-mail", linkEmail)
        click("Recevoir un lien de connexion")
        waitText("Lien envoyé ! Colle-le ci-dessous.")
        // The link sent to that address is pasted into the field, as a user would copy it from
        // their mailbox.
        type("Lien reçu par e-mail", auth.sentSignInLink(linkEmail)!!)
        click("Valider le lien")
        waitText("Ta date de naissance")
        assertEquals(linkEmail, auth.currentUser?.email)
    }

    @Test fun googleAndMicrosoftSignIn() {
        relaunch { }
        waitText("Se connecter")
        val google = newEmail()
        type("Adresse e-mail", google)
        // The test expects the Google flow to sign in with the address typed in the email field.
        click("Continuer avec Google")
        waitText("Ta date de naissance")
        assertEquals(google, auth.currentUser?.email)

        relaunch { }
        waitText("Se connecter")
        click("Continuer avec Microsoft")
        // The Microsoft account may or may not already have a birth date, so the test asks
        // UserRepository which screen to expect.
        rule.waitUntil(10_000) { auth.currentUser != null && !shown("Se connecter") }
        val needsBirthDate = runBlocking { UserRepository().needsBirthDate(auth.currentUser!!.uid) }
        if (needsBirthDate) waitText("Ta date de naissance") else waitFor(main)
    }

    @Test fun j3AdultBirthDateOpensMainAndIsSaved() {
        val uid = relaunch { signUp() }
        waitText("Ta date de naissance")
        typeDate(14, 3, 2000)
        click("Valider")
        waitFor(main)
        val p = runBlocking { UserRepository().getProfile(uid) }!!
        assertEquals(listOf(14, 3, 2000), listOf(p.birthDay, p.birthMonth, p.birthYear))
        // The stored age must equal the whole years between 14 March 2000 and today, as
        // Period.between counts them.
        assertEquals(Period.between(LocalDate.of(2000, 3, 14), LocalDate.now()).years, p.age)
        assertFalse(p.banned)
    }

    @Test fun ageGateRefusesInvalidDatesAndLetters() {
        val uid = relaunch { signUp() }
        waitText("Ta date de naissance")
        // Letters are rejected: after typing ab, the Jour field is still empty.
        type("Jour", "ab")
        onScreen(hasSetTextAction() and hasText("Jour"))
            .assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))

        // Day 32 is refused; so is 1 January 1800, after which main is still absent and the
        // profile still needs a birth date.
        typeDate(32, 1, 2000)
        click("Valider")
        waitText("Merci d'indiquer une date de naissance valide.")
        typeDate(1, 1, 1800)
        click("Valider")
        rule.waitForIdle()
        assertTrue(shown("Merci d'indiquer une date de naissance valide."))
        assertTrue(rule.onAllNodes(main).fetchSemanticsNodes().isEmpty())
        assertTrue(runBlocking { UserRepository().needsBirthDate(uid) })
    }

    @Test fun j4Under13IsBannedWithReasonThenBackToLogin() {
        val email = newEmail()
        val uid = relaunch { signUp(email) }
        waitText("Ta date de naissance")
        // Exactly twelve years ago today, so the user is 12, under the 13-year limit.
        val twelve = LocalDate.now().minusYears(12)
        typeDate(twelve.dayOfMonth, twelve.monthValue, twelve.year)
        click("Valider")
        waitText("Raison : Âge insuffisant (moins de 13 ans)")
        // The under-13 ban is written to the profile, not only shown on screen.
        assertTrue(runBlocking { UserRepository().getProfile(uid) }!!.banned)

        click("Retour à la connexion")
        waitText("Se connecter")
        assertFalse(shown("Accès refusé"))
        // Signing in again from login routes the banned profile to the banned screen, not to main.
        type("Adresse e-mail", email)
        type("Mot de passe", "secret123")
        click("Se connecter")
        waitText("Raison : Âge insuffisant (moins de 13 ans)")
        assertTrue(rule.onAllNodes(main).fetchSemanticsNodes().isEmpty())
        click("Retour à la connexion")
        waitText("Se connecter")
        // Neither the banned screen nor the age gate is left under login.
        assertTrue(backFinishes())
    }
}
