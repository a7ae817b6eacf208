// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry
// here serves: a plain sign-in service whose accounts live in this process's memory (e-mail and
// password, e-mail link, Google and Microsoft sign-in onto a local account), with the current user
// and the auth-state listeners. Only the members the app calls.
package com.google.firebase.auth

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.net.URI
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private class Account(val uid: String, val email: String, val password: String?) {
        var creationTimestamp = 0L
    }

    // Keyed by the lower-cased e-mail address.
    private val accounts = HashMap<String, Account>()
    private val sentLinks = HashMap<String, String>()
    private val listeners = CopyOnWriteArrayList<AuthStateListener>()
    private var lastTimestamp = 0L

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** The listener hears the current state at once, then every sign-in and sign-out. */
    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    fun signOut() {
        val wasSignedIn = synchronized(this) { (currentUser != null).also { currentUser = null } }
        if (wasSignedIn) listeners.forEach { it.onAuthStateChanged(this) }
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = signIn {
        val key = key(email)
        if (password.length < 6) fail("Le mot de passe doit contenir au moins 6 caractères.")
        if (key in accounts) fail("Un compte existe déjà avec cette adresse e-mail.")
        Account(newUid(), email.trim(), password).also { accounts[key] = it }
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = signIn {
        val account = accounts[key(email)] ?: fail("Aucun compte ne correspond à cette adresse e-mail.")
        if (account.password != password) fail("Mot de passe incorrect.")
        account
    }

    /** Records a sign-in link for the address (read back with [sentSignInLink]) instead of mailing it. */
    fun sendSignInLinkToEmail(email: String, actionCodeSettings: ActionCodeSettings): Task<Void> {
        try {
            val base = actionCodeSettings.url ?: "https://auth.example/__/auth/action"
            val code = UUID.randomUUID().toString().replace("-", "")
            synchronized(this) { sentLinks[key(email)] = "$base${if ('?' in base) '&' else '?'}mode=signIn&oobCode=$code" }
        } catch (e: FirebaseAuthException) {
            return Tasks.forException(e)
        }
        @Suppress("UNCHECKED_CAST")
        return Tasks.forResult(null as Void?) as Task<Void>
    }

    /** Stand-in only: the last sign-in link "mailed" to this address, as the user would receive it. */
    fun sentSignInLink(email: String): String? = synchronized(this) { sentLinks[email.trim().lowercase()] }

    fun isSignInWithEmailLink(link: String): Boolean =
        query(link)["mode"] == "signIn" && !query(link)["oobCode"].isNullOrEmpty()

    /** Signs in, creating the account if needed, when [link] is the last one sent to [email]. */
    fun signInWithEmailLink(email: String, link: String): Task<AuthResult> = signIn {
        val key = key(email)
        val sent = sentLinks[key]
        if (sent == null || !isSignInWithEmailLink(link) || query(link)["oobCode"] != query(sent)["oobCode"]) {
            fail("Lien e-mail invalide ou expiré.")
        }
        sentLinks.remove(key)
        accounts.getOrPut(key) { Account(newUid(), email.trim(), null) }
    }

    /** Google credentials sign in onto the local account of the credential's address. */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = signIn {
        val email = credential.email ?: fail("Jeton ${credential.provider} invalide.")
        accounts.getOrPut(key(email)) { Account(newUid(), email, null) }
    }

    /** No browser here: the provider signs in at once onto its local account. */
    fun startActivityForSignInWithProvider(activity: Activity, federatedAuthProvider: OAuthProvider): Task<AuthResult> =
        signIn {
            val email = "compte@${federatedAuthProvider.providerId}"
            accounts.getOrPut(key(email)) { Account(newUid(), email, null) }
        }

    private fun signIn(account: () -> Account): Task<AuthResult> {
        val user = try {
            synchronized(this) {
                val found = account()
                // Strictly increasing, so only an account's first sign-in has lastSignIn == creation.
                val now = maxOf(System.currentTimeMillis(), lastTimestamp + 1).also { lastTimestamp = it }
                if (found.creationTimestamp == 0L) found.creationTimestamp = now
                FirebaseUser(found.uid, found.email, FirebaseUserMetadata(found.creationTimestamp, now))
                    .also { currentUser = it }
            }
        } catch (e: FirebaseAuthException) {
            return Tasks.forException(e)
        }
        listeners.forEach { it.onAuthStateChanged(this) }
        return Tasks.forResult(AuthResult(user))
    }

    private fun key(email: String): String {
        val trimmed = email.trim()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(trimmed)) fail("L'adresse e-mail est mal formée.")
        return trimmed.lowercase()
    }

    private fun fail(message: String): Nothing = throw FirebaseAuthException(message)

    private fun newUid() = UUID.randomUUID().toString().replace("-", "").take(28)

    private fun query(link: String): Map<String, String> =
        runCatching { URI(link).rawQuery }.getOrNull().orEmpty().split('&')
            .associate { it.substringBefore('=') to it.substringAfter('=', "") }

    companion object {
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}

class FirebaseAuthException(message: String) : Exception(message)
