/*
 * Saves a user's improvement idea as a new Firestore document; submitIdea suspends until the add
 * completes and rethrows its failure.
 */
package fr.torrevo.ia.zenith.horizon.app.data.repository

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class IdeaRepository(
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
) {
    suspend fun submitIdea(text: String) {
        // With no signed-in user, uid is null and the document is still added with a null uid.
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        val data = mapOf(
            "uid" to uid,
            "idea" to text,
            "createdAt" to System.currentTimeMillis()
        )
        firestore.collection("Mia_AI_IdeesAmelioration")
            .add(data)
            .await()
    }
}
