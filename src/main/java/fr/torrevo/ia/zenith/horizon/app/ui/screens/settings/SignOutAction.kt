package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import com.google.firebase.auth.FirebaseAuth

/**
 * Déconnexion : déconnecte Firebase Auth puis notifie le déclencheur.
 */
internal class SignOutAction(private val onSignedOut: () -> Unit) : () -> Unit {
    override fun invoke() {
        // Sign-out runs first so onSignedOut sees no current Firebase user.
        FirebaseAuth.getInstance().signOut()
        onSignedOut()
    }
}
