/*
 * Wraps the chat backend calls and the Firestore storage of a user's conversations and messages. A
 * text or image message first needs a RateLimiter slot, then becomes one ChatRequest posted to a
 * vision or a chat endpoint. For text messages, a failed first answer is retried once on a second
 * endpoint. Network responses and thrown exceptions from those calls pass through toApiResult or
 * catch blocks, so callers get ApiResult values. Stored data lives under
 * users/{uid}/conversations, with each conversation's messages in a messages subcollection;
 * ensureConversation creates the document that touchConversation, setPinned and setPrivate later
 * update.
 */
package fr.torrevo.ia.zenith.horizon.app.data.repository

import com.google.firebase.firestore.FirebaseFirestore
import fr.torrevo.ia.zenith.horizon.app.data.model.ChatRequest
import fr.torrevo.ia.zenith.horizon.app.data.model.ChatResponse
import fr.torrevo.ia.zenith.horizon.app.data.model.Conversation
import fr.torrevo.ia.zenith.horizon.app.data.model.GenImageRequest
import fr.torrevo.ia.zenith.horizon.app.data.model.GenImageResponse
import fr.torrevo.ia.zenith.horizon.app.data.model.MiaSearchRequest
import fr.torrevo.ia.zenith.horizon.app.data.model.MiaSearchResponse
import fr.torrevo.ia.zenith.horizon.app.data.model.StoredMessage
import fr.torrevo.ia.zenith.horizon.app.data.network.ApiErrorMapper
import fr.torrevo.ia.zenith.horizon.app.data.network.ApiResult
import fr.torrevo.ia.zenith.horizon.app.data.network.NetworkModule
import fr.torrevo.ia.zenith.horizon.app.data.network.RateLimiter
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await
import retrofit2.Response

/**
 * Every storage method uses this Firestore instance, while network calls go through NetworkModule.
 */
class ChatRepository(
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
) {

    /**
     * usedFallback lets callers tell whether the returned result came from the second endpoint.
     */
    data class ChatSendResult(
        val result: ApiResult<ChatResponse>,
        val usedFallback: Boolean = false
    )

    /**
     * uid cannot be null here, and plan and onFallback keep their defaults, so this path always
     * sends plan "free".
     */
    suspend fun sendMessage(
        text: String,
        uid: String,
        sessionId: String,
        imageBase64: String? = null,
        imageMimeType: String? = null,
        incognito: Boolean = false
    ): ApiResult<ChatResponse> = sendMessageWithFallback(
        text = text,
        uid = uid,
        sessionId = sessionId,
        imageBase64 = imageBase64,
        imageMimeType = imageMimeType,
        incognito = incognito
    ).result

    suspend fun sendMessageWithFallback(
        text: String,
        uid: String?,
        sessionId: String,
        imageBase64: String? = null,
        imageMimeType: String? = null,
        incognito: Boolean = false,
        plan: String = "free",
        onFallback: suspend () -> Unit = {}
    ): ChatSendResult {
        // A refused slot returns Throttled before any request is built, and onFallback is never
        // called.
        if (!RateLimiter.tryAcquire()) return ChatSendResult(ApiResult.Throttled)

        // The same request object is reused for the fallback call. Arguments are positional, so
        // their order must match ChatRequest's constructor; incognito becomes the mode string
        // "incognito", otherwise "normal".
        val request = ChatRequest(
            text,
            uid,
            sessionId,
            if (incognito) "incognito" else "normal",
            plan,
            imageBase64,
            imageMimeType
        )

        // A thrown exception becomes NetworkError, using its message or a default text, so
        // shouldFallback treats it like any other failure.
        val primaryResult = try {
            if (imageBase64 != null) {
                toApiResult(NetworkModule.api.vision("https://backend.example/.netlify/functions/mia-vision.js", request))
            } else {
                toApiResult(NetworkModule.api.chat("https://backend.example/.netlify/functions/chat", request))
            }
        } catch (e: Exception) {
            ApiResult.NetworkError(e.message ?: "Connexion impossible")
        }

        // Image requests never fall back to the secondary text model.
        val shouldFallback = imageBase64 == null && shouldFallback(primaryResult)
        if (!shouldFallback) return ChatSendResult(primaryResult)

        // onFallback runs and completes before the second call; it sits outside any try, so an
        // exception from it propagates to the caller.
        onFallback()
        // usedFallback is true even when the second call also fails; its result is returned as-is,
        // with no further retry.
        return ChatSendResult(
            result = try {
                toApiResult(NetworkModule.api.chat("https://backend.example/.netlify/functions/groq-qwen", request))
            } catch (e: Exception) {
                ApiResult.NetworkError(e.message ?: "Connexion à Groq Qwen impossible")
            },
            usedFallback = true
        )
    }

    /**
     * Worked cases: HttpError 429 or 503 gives true, while 404 gives false; Success with a blank
     * text or a non-null error gives true; Throttled and any other case give false.
     */
    private fun shouldFallback(result: ApiResult<ChatResponse>): Boolean = when (result) {
        is ApiResult.NetworkError -> true
        is ApiResult.HttpError -> result.code == 429 || result.code >= 500
        is ApiResult.Success -> result.data.error != null || result.data.text.isNullOrBlank()
        else -> false
    }

    /**
     * Search does not take a RateLimiter slot and never falls back.
     */
    suspend fun search(query: String, uid: String): ApiResult<MiaSearchResponse> {
        if (query.isBlank()) {
            // A blank query is rejected locally as a 400 HttpError without any network call;
            // otherwise the query is trimmed, so "  météo  " is sent as "météo".
            return ApiResult.HttpError(400, "Recherche vide", "Entre une recherche.")
        }
        return try {
            toApiResult(
                NetworkModule.api.search(
                    "https://backend.example/.netlify/functions/mia-search",
                    MiaSearchRequest(query.trim(), uid, true)
                )
            )
        } catch (e: Exception) {
            ApiResult.NetworkError(e.message ?: "Recherche impossible")
        }
    }

    suspend fun generateImage(prompt: String, uid: String?): ApiResult<GenImageResponse> {
        // Image generation draws from the same RateLimiter as chat messages.
        if (!RateLimiter.tryAcquire()) return ApiResult.Throttled
        return try {
            toApiResult(
                NetworkModule.api.genImage(
                    "https://backend.example/.netlify/functions/mia-gen-image.js",
                    GenImageRequest(prompt = prompt, uid = uid)
                )
            )
        } catch (e: Exception) {
            ApiResult.NetworkError(e.message ?: "Connexion impossible")
        }
    }

    /**
     * A 2xx response with a null body still becomes an HttpError carrying that code, for example
     * 204. Any other code takes its title and message from ApiErrorMapper.
     */
    private fun <T> toApiResult(response: Response<T>): ApiResult<T> {
        if (response.isSuccessful) {
            response.body()?.let { return ApiResult.Success(it) }
            return ApiResult.HttpError(response.code(), "Réponse vide", "Le serveur n'a rien renvoyé.")
        }
        val (title, message) = ApiErrorMapper.map(response.code())
        return ApiResult.HttpError(response.code(), title, message)
    }

    /**
     * Flux temps-réel des conversations de l'utilisateur, sans doublons,
     * les conversations épinglées en tête puis triées par updatedAt décroissant.
     */
    fun conversations(uid: String): Flow<List<Conversation>> = callbackFlow {
        // Each snapshot holds the whole collection, so the list is rebuilt in full on every
        // change.
        val reg = firestore.collection("users").document(uid)
            .collection("conversations")
            .addSnapshotListener { snap, error ->
                // The listener stops after an error, so the flow ends after the empty list.
                if (error != null) { trySend(emptyList()); close(); return@addSnapshotListener }
                // Documents that fail to map are skipped, and the document id overrides any stored
                // id field. distinctBy keeps the first entry of each id, and a null snapshot
                // yields an empty list.
                val list = snap?.documents
                    ?.mapNotNull { it.toObject(Conversation::class.java)?.copy(id = it.id) }
                    ?.distinctBy { it.id }
                    ?.sortedWith(
                        compareByDescending<Conversation> { it.pinned }
                            .thenByDescending { it.updatedAt }
                    )
                    .orEmpty()
                // The result of trySend is ignored, so a list that cannot be delivered is dropped.
                trySend(list)
            }
        // The flow stays open until the collector cancels or close() runs; removing the
        // registration then stops Firestore updates.
        awaitClose { reg.remove() }
    }

    suspend fun saveConversation(uid: String, conversation: Conversation) {
        val ref = firestore.collection("users").document(uid)
            .collection("conversations")
        val id = conversation.id.ifEmpty { ref.document().id }
        ref.document(id).set(conversation).await()
    }

    suspend fun deleteConversation(uid: String, conversationId: String) {
        // In Firestore, deleting this document leaves its messages subcollection in place.
        firestore.collection("users").document(uid)
            .collection("conversations").document(conversationId)
            .delete().await()
    }

    suspend fun setPinned(uid: String, conversationId: String, pinned: Boolean) {
        // Firestore update fails on a missing document, and that failure is thrown through await.
        firestore.collection("users").document(uid)
            .collection("conversations").document(conversationId)
            .update("pinned", pinned).await()
    }
    /**
     * isPrivate is derived from passwordHash. Calling it with null, null turns privacy off and
     * writes null to both hash fields.
     */
    suspend fun setPrivate(uid: String, conversationId: String, passwordHash: String?, deviceUnlockHash: String? = null) {
        firestore.collection("users").document(uid)
            .collection("conversations").document(conversationId)
            .update(mapOf(
                "isPrivate" to (passwordHash != null),
                "passwordHash" to passwordHash,
                "deviceUnlockHash" to deviceUnlockHash
            )).await()
    }
    suspend fun ensureConversation(uid: String, conversationId: String, firstUserText: String): String {
        val ref = firestore.collection("users").document(uid)
            .collection("conversations")
        // An empty conversationId creates a new auto id. The returned id is the one later calls
        // must use.
        val doc = if (conversationId.isEmpty()) ref.document() else ref.document(conversationId)
        val snap = doc.get().await()
        if (!snap.exists()) {
            // Example: "  Bonjour Mia  " gives the title "Bonjour Mia", cut to at most 48
            // characters, while the untrimmed text is stored as the fourth argument.
            doc.set(Conversation(doc.id, firstUserText.trim().take(48).ifEmpty { "Nouvelle conversation" }, firstUserText, System.currentTimeMillis())).await()
        }
        return doc.id
    }
    /**
     * lastMessage is cut to 120 characters. As an update, this needs the conversation document to
     * exist already, for example after ensureConversation.
     */
    suspend fun touchConversation(uid: String, conversationId: String, lastMessage: String) {
        firestore.collection("users").document(uid)
            .collection("conversations").document(conversationId)
            .update(mapOf("updatedAt" to System.currentTimeMillis(), "lastMessage" to lastMessage.take(120))).await()
    }

    /**
     * message.id is the document id, so saving the same id twice overwrites the earlier message.
     */
    suspend fun saveMessage(uid: String, conversationId: String, message: StoredMessage) {
        firestore.collection("users").document(uid)
            .collection("conversations").document(conversationId)
            .collection("messages").document(message.id)
            .set(message).await()
    }

    /** Charge les messages dans l'ordre chronologique. */
    suspend fun loadMessages(uid: String, conversationId: String): List<StoredMessage> {
        // The whole subcollection is read in one get and ordered on the client, not by a Firestore
        // query.
        val snap = firestore.collection("users").document(uid)
            .collection("conversations").document(conversationId)
            .collection("messages")
            .get().await()
        // Documents that fail to map are dropped; a reply is stamped when its request starts, so at
        // equal timestamps the user's message comes first.
        return snap.documents
            .mapNotNull { it.toObject(StoredMessage::class.java) }
            .sortedWith(compareBy({ it.timestamp }, { it.role != "user" }))
    }

    suspend fun getConversation(uid: String, conversationId: String): Conversation? {
        val snap = firestore.collection("users").document(uid)
            .collection("conversations").document(conversationId)
            .get().await()
        // A missing document maps to null. Otherwise the id is taken from the document, as in
        // conversations().
        return snap.toObject(Conversation::class.java)?.copy(id = snap.id)
    }
}
