// Stand-in for Firebase App Check (com.google.firebase:firebase-appcheck), which no registry here
// serves: hands out a token made locally, kept until a refresh is forced.
package com.google.firebase.appcheck

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAppCheck private constructor() {

    @Volatile
    private var token = newToken()

    fun getAppCheckToken(forceRefresh: Boolean): Task<AppCheckToken> {
        if (forceRefresh) token = newToken()
        return Tasks.forResult(token)
    }

    private fun newToken() = AppCheckToken("local-app-check." + UUID.randomUUID())

    companion object {
        private val shared by lazy { FirebaseAppCheck() }

        @JvmStatic
        fun getInstance(): FirebaseAppCheck = shared
    }
}

class AppCheckToken internal constructor(val token: String)
