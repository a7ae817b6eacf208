// Stand-in for Firebase Authentication's providers and settings (com.google.firebase:firebase-auth):
// Google credentials, the Microsoft OAuth provider and the e-mail link settings, as read by the
// local FirebaseAuth stand-in.
package com.google.firebase.auth

import java.security.MessageDigest

class AuthCredential internal constructor(val provider: String, internal val email: String?)

object GoogleAuthProvider {
    /** The local account's address: the token itself when it is one, else one made from the token. */
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential {
        val token = idToken?.trim().orEmpty()
        val email = when {
            token.isEmpty() -> null
            '@' in token -> token
            else -> "google-" + MessageDigest.getInstance("SHA-256").digest(token.toByteArray())
                .take(6).joinToString("") { "%02x".format(it) } + "@google.example"
        }
        return AuthCredential("google.com", email)
    }
}

class OAuthProvider private constructor(val providerId: String) {
    class Builder internal constructor(private val providerId: String) {
        fun build(): OAuthProvider = OAuthProvider(providerId)
    }

    companion object {
        @JvmStatic
        fun newBuilder(providerId: String): Builder = Builder(providerId)
    }
}

class ActionCodeSettings private constructor(val url: String?) {
    class Builder internal constructor() {
        private var url: String? = null
        fun setUrl(url: String): Builder = apply { this.url = url }
        fun setHandleCodeInApp(status: Boolean): Builder = this
        fun setAndroidPackageName(packageName: String, installIfNotAvailable: Boolean, minimumVersion: String?): Builder = this
        fun build(): ActionCodeSettings = ActionCodeSettings(url)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
