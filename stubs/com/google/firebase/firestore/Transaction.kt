// Stand-in for Cloud Firestore's Transaction (com.google.firebase:firebase-firestore): reads and
// staged writes that FirebaseFirestore.runTransaction applies together under its lock.
package com.google.firebase.firestore

class Transaction internal constructor(
    private val firestore: FirebaseFirestore,
    private val staged: MutableMap<String, Map<String, Any?>?>,
) {
    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }

    fun get(documentRef: DocumentReference): DocumentSnapshot = documentRef.snapshot(staged)

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): Transaction {
        staged[documentRef.path] = documentRef.updated(staged, FirebaseFirestore.toFields(data))
        return this
    }
}
