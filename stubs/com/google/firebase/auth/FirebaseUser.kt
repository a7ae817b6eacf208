// Stand-in for Firebase Authentication's user objects (com.google.firebase:firebase-auth):
// FirebaseUser, its metadata, its ID token and the AuthResult of a sign-in, made by the local
// FirebaseAuth stand-in.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor(
    val uid: String,
    val email: String?,
    val metadata: FirebaseUserMetadata?,
) {
    /** A local token naming this user; there is no token server here. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        Tasks.forResult(GetTokenResult("local-id-token.$uid.${metadata?.lastSignInTimestamp}"))
}

class FirebaseUserMetadata internal constructor(
    val creationTimestamp: Long,
    val lastSignInTimestamp: Long,
)

class GetTokenResult internal constructor(val token: String?)

class AuthResult internal constructor(val user: FirebaseUser)
