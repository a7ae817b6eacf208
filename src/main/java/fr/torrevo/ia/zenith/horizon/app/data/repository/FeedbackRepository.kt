package fr.torrevo.ia.zenith.horizon.app.data.repository

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class FeedbackRepository(
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
) {
    /** Enregistre l'avis d'une note basse (étoiles + commentaire) ; await() relance l'échec. */
    suspend fun submitRatingFeedback(stars: Int, comment: String) {
        // Null when no user is signed in; the feedback is still stored, with a null uid.
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        val data = mapOf(
            "uid" to uid,
            "stars" to stars,
            "comment" to comment,
            "createdAt" to System.currentTimeMillis()
        )
        firestore.collection("feedback")
            .add(data)
            .await()
    }
}
