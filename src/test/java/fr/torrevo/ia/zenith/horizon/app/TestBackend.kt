package fr.torrevo.ia.zenith.horizon.app

import com.google.firebase.auth.FirebaseAuth
import fr.torrevo.ia.zenith.horizon.app.data.network.NetworkModule
import fr.torrevo.ia.zenith.horizon.app.data.repository.UserRepository
import fr.torrevo.ia.zenith.horizon.app.stub.LocalBackend
import fr.torrevo.ia.zenith.horizon.app.ui.components.notification.NotificationCenter
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import java.util.UUID

/** One backend stand-in for the whole test run; the app's HTTP client is pointed at it. */
object TestBackend {
    val backend: LocalBackend by lazy {
        LocalBackend().start().also { System.setProperty(NetworkModule.BACKEND_URL_PROPERTY, it.baseUrl) }
    }

    /** Starts the backend and leaves nobody signed in and no in-app card from an earlier test. */
    fun fresh(): LocalBackend = backend.also {
        FirebaseAuth.getInstance().signOut()
        NotificationCenter.notifications.value.forEach { NotificationCenter.dismiss(it.id) }
    }

    /** Signs in a new account whose profile holds an adult birth date, so the app opens on main; returns its uid. */
    fun signInAdult(email: String = "u-${UUID.randomUUID()}@test.example"): String = runBlocking {
        fresh()
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret123").await().user!!.uid
        UserRepository().saveBirthDateAndCheckBan(uid, email, 14, 3, 2000)
        uid
    }
}
