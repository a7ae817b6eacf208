package fr.torrevo.ia.zenith.horizon.app.ui.screens.settings

import com.google.firebase.auth.FirebaseAuth

/** Confirme la déconnexion : Firebase Auth déconnecté puis notification du déclencheur. */
internal class SignOutConfirmed(
    private val onSignedOut: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Same order as SignOutAction: Firebase sign-out completes before the caller is notified.
        FirebaseAuth.getInstance().signOut()
        onSignedOut()
    }
}
