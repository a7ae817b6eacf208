// Stand-in for Cloud Firestore's CollectionReference and DocumentReference
// (com.google.firebase:firebase-firestore): paths into the in-memory store of FirebaseFirestore.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom

class CollectionReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val path: String,
) {
    /** A new document with a generated id (not written until set). */
    fun document(): DocumentReference = document(autoId())

    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/$documentPath")

    fun add(data: Any): Task<DocumentReference> {
        val ref = document()
        val fields = FirebaseFirestore.toFields(data)
        return firestore.write { it[ref.path] = fields; ref }
    }

    fun get(): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(firestore.list(path)))

    /**
     * Called at once during registration and then on each writer's thread, unlike Cloud Firestore,
     * which delivers snapshots asynchronously.
     */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.watch(path) { listener.onEvent(QuerySnapshot(firestore.list(path)), null) }

    private companion object {
        const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val random = SecureRandom()
        fun autoId() = String(CharArray(20) { ALPHABET[random.nextInt(ALPHABET.length)] })
    }
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    internal val path: String,
) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(snapshot())

    /** Replaces the whole document. */
    fun set(data: Any): Task<Void> {
        val fields = FirebaseFirestore.toFields(data)
        return firestore.writeVoid { it[path] = fields }
    }

    fun update(field: String, value: Any?): Task<Void> = update(mapOf(field to value))

    /** Changes the given fields; fails when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> {
        val fields = FirebaseFirestore.toFields(data)
        return firestore.writeVoid { staged -> staged[path] = updated(staged, fields) }
    }

    fun delete(): Task<Void> = firestore.writeVoid { it[path] = null }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.watch(path) { listener.onEvent(snapshot(), null) }

    internal fun snapshot(staged: Map<String, Map<String, Any?>?> = emptyMap()) =
        DocumentSnapshot(id, firestore.read(path, staged))

    internal fun updated(staged: Map<String, Map<String, Any?>?>, fields: Map<String, Any?>): Map<String, Any?> {
        val current = firestore.read(path, staged)
            ?: throw FirebaseFirestoreException("NOT_FOUND: No document to update: $path")
        // A dotted key such as "a.b" stays one top-level field here, unlike Cloud Firestore, which
        // treats it as a path into nested maps.
        return current + fields
    }
}
