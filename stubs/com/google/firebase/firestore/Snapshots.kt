// Stand-in for Cloud Firestore's snapshots, listeners and exception
// (com.google.firebase:firebase-firestore): read-only views of the in-memory store.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(
    val id: String,
    private val fields: Map<String, Any?>?,
) {
    fun exists(): Boolean = fields != null

    fun getString(field: String): String? = fields?.get(field) as? String

    fun getLong(field: String): Long? = (fields?.get(field) as? Number)?.toLong()

    /** The document mapped onto [valueType] by Gson; null when the document does not exist. */
    fun <T> toObject(valueType: Class<T>): T? = fields?.let { FirebaseFirestore.fromFields(it, valueType) }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : Exception(message)
