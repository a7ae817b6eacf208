// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here
// serves: an in-memory document store for this process, with only the members the app calls.
// Documents are kept as maps made by Gson from the written objects; snapshot listeners are told
// of every change.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseFirestore private constructor() {

    private val lock = Any()
    // Full document path ("users/u1/conversations/c1") -> fields.
    private val documents = TreeMap<String, Map<String, Any?>>()
    private val watches = CopyOnWriteArrayList<Watch>()

    private class Watch(val path: String, val fire: () -> Unit)

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    /** Runs the function on the current documents; its writes are kept only if it succeeds. */
    fun <TResult> runTransaction(updateFunction: Transaction.Function<TResult>): Task<TResult> =
        write { staged -> updateFunction.apply(Transaction(this, staged)) }

    /**
     * Runs [block] under the lock with a table of staged writes (path -> fields, null deletes),
     * applies them only when it returns, then tells the listeners of those documents and of their
     * collections. An exception from [block] fails the Task and writes nothing.
     */
    internal fun <T> write(block: (MutableMap<String, Map<String, Any?>?>) -> T): Task<T> {
        val staged = LinkedHashMap<String, Map<String, Any?>?>()
        val result = try {
            synchronized(lock) {
                block(staged).also {
                    for ((path, data) in staged) if (data == null) documents.remove(path) else documents[path] = data
                }
            }
        } catch (e: Exception) {
            return Tasks.forException(e)
        }
        val changed = staged.keys.flatMap { listOf(it, it.substringBeforeLast('/')) }.toSet()
        watches.filter { it.path in changed }.forEach { it.fire() }
        return Tasks.forResult(result)
    }

    @Suppress("UNCHECKED_CAST")
    internal fun writeVoid(block: (MutableMap<String, Map<String, Any?>?>) -> Unit): Task<Void> =
        write { block(it); null } as Task<Void>

    /** Fields of the document at [path] as staged, else as stored; null when it does not exist. */
    internal fun read(path: String, staged: Map<String, Map<String, Any?>?> = emptyMap()): Map<String, Any?>? =
        synchronized(lock) { if (path in staged) staged[path] else documents[path] }

    /** The documents directly inside the collection at [path], ordered by id. */
    internal fun list(path: String): List<DocumentSnapshot> = synchronized(lock) {
        documents.subMap("$path/", "$path/\uffff").entries
            .filter { '/' !in it.key.substring(path.length + 1) }
            .map { DocumentSnapshot(it.key.substringAfterLast('/'), it.value) }
    }

    /** Calls [fire] now and after each change at [path] until the registration is removed. */
    internal fun watch(path: String, fire: () -> Unit): ListenerRegistration {
        val watch = Watch(path, fire)
        watches += watch
        fire()
        return ListenerRegistration { watches -= watch }
    }

    companion object {
        private val shared by lazy { FirebaseFirestore() }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared

        private val gson = GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
        private val mapType = object : TypeToken<Map<String, Any?>>() {}.type

        /** An object or map turned into stored fields, the way Gson names and writes them. */
        internal fun toFields(data: Any): Map<String, Any?> = gson.fromJson(gson.toJsonTree(data), mapType)

        internal fun <T> fromFields(fields: Map<String, Any?>, valueType: Class<T>): T =
            gson.fromJson(gson.toJsonTree(fields), valueType)
    }
}
