package fr.torrevo.ia.zenith.horizon.app

import com.google.firebase.auth.FirebaseAuth
import fr.torrevo.ia.zenith.horizon.app.data.network.NetworkModule
import fr.torrevo.ia.zenith.horizon.app.stub.LocalBackend

/** One backend stand-in for the whole test run; the app's HTTP client is pointed at it. */
object TestBackend {
    val backend: LocalBackend by lazy {
        LocalBackend().start().also { System.setProperty(NetworkModule.BACKEND_URL_PROPERTY, it.baseUrl) }
    }

    /** Starts the backend and leaves nobody signed in. */
    fun fresh(): LocalBackend = backend.also { FirebaseAuth.getInstance().signOut() }
}
