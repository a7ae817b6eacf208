/*
 * Wraps FirebaseAuth sign-in methods as calls that return Result. Each Task is awaited, and any
 * failure or thrown exception is caught by runCatching. The e-mail link flow takes two calls:
 * sendEmailLink mails a link set up with EMAIL_LINK_URL, and completeEmailLink later signs in with
 * the same address and the received link. Microsoft sign-in does not suspend; it reports through a
 * callback driven by the task's listeners.
 */
package fr.torrevo.ia.zenith.horizon.app.data.repository

import android.app.Activity
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.OAuthProvider
import kotlinx.coroutines.tasks.await

/** Connexion Firebase : e-mail + mot de passe, lien e-mail, Google et Microsoft. */
class AuthRepository(
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()
) {
    suspend fun signIn(email: String, password: String): Result<FirebaseUser> = runCatching {
        // checkNotNull turns a missing user into an IllegalStateException. runCatching then
        // returns that as a failure, never as a success holding null.
        checkNotNull(auth.signInWithEmailAndPassword(email, password).await().user)
    }

    suspend fun signUp(email: String, password: String): Result<FirebaseUser> = runCatching {
        checkNotNull(auth.createUserWithEmailAndPassword(email, password).await().user)
    }

    /** Envoie le lien de connexion ; l'adresse est redonnée à completeEmailLink avec le lien reçu. */
    suspend fun sendEmailLink(email: String): Result<Unit> = runCatching {
        val settings = ActionCodeSettings.newBuilder()
            .setUrl(EMAIL_LINK_URL)
            .setHandleCodeInApp(true)
            .build()
        auth.sendSignInLinkToEmail(email, settings).await()
        // Unit is the block's last value, so the result is Result<Unit> and the await result is
        // dropped.
        Unit
    }

    suspend fun completeEmailLink(email: String, link: String): Result<FirebaseUser> = runCatching {
        checkNotNull(auth.signInWithEmailLink(email, link).await().user)
    }

    suspend fun signInWithGoogle(idToken: String): Result<FirebaseUser> = runCatching {
        // Only the ID token is passed; the second argument, the access token, is null.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        checkNotNull(auth.signInWithCredential(credential).await().user)
    }

    /** Le fournisseur Microsoft ouvre sa propre page ; le résultat revient par onResult. */
    fun signInWithMicrosoft(activity: Activity, onResult: (Result<FirebaseUser>) -> Unit) {
        val provider = OAuthProvider.newBuilder("microsoft.com").build()
        auth.startActivityForSignInWithProvider(activity, provider)
            .addOnSuccessListener { result -> onResult(runCatching { checkNotNull(result.user) }) }
            .addOnFailureListener { e -> onResult(Result.failure(e)) }
    }

    private companion object {
        const val EMAIL_LINK_URL = "https://app-site.example/auth/email-link"
    }
}
