/*
 * Sends authorize, status and disconnect requests for a connector to backend functions, and turns
 * every failure into a failed Result through runCatching. Each public method first requires a
 * signed-in Firebase user and takes its uid. It then gets the bearer and optional App Check
 * headers from authHeaders and calls ConnectorNetwork.api with a fixed URL and a body carrying
 * connectorId and uid. Unsuccessful HTTP codes and unusable bodies are raised as errors with
 * user-facing French messages.
 */
package fr.torrevo.ia.zenith.horizon.app.data.connectors

import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.tasks.await

/**
 * Appels REST vers connectors-authorize / status / disconnect.
 */
class ConnectorRepository {

    /**
     * Returns the Authorization value and the App Check token. It throws if no user is signed in
     * or the cached ID token is blank, but any App Check failure or blank token just yields null.
     */
    private suspend fun authHeaders(): Pair<String, String?> {
        val user = FirebaseAuth.getInstance().currentUser
            ?: error("Compte Mia AI requis")
        val idToken = user.getIdToken(false).await()?.token
            ?.takeIf { it.isNotBlank() }
            ?: error("Session Mia AI expirée, reconnecte-toi")
        val appCheckToken = runCatching {
            FirebaseAppCheck.getInstance().getAppCheckToken(false).await().token
        }.getOrNull()?.takeIf { it.isNotBlank() }
        return "Bearer $idToken" to appCheckToken
    }

    suspend fun authorize(connectorId: String): Result<String> = runCatching {
        val uid = FirebaseAuth.getInstance().currentUser?.uid
            ?: error("Compte Mia AI requis")
        val (bearer, appCheck) = authHeaders()
        val body = ConnectorAuthorizeRequest(
            connectorId,
            uid,
            "https://app.example/connectors/callback",
        )
        val response = ConnectorNetwork.api.authorize(
            "https://backend.example/.netlify/functions/connectors-authorize",
            bearer,
            appCheck,
            body,
        )
        if (!response.isSuccessful) {
            error("Le serveur de connexion a refusé la demande (${response.code()})")
        }
        val parsed = response.body()
        // Only an https URL is accepted; a missing or non-https URL fails with the server's error
        // text, or with a default message.
        val url = parsed?.authorizeUrl?.takeIf { it.startsWith("https://") }
        if (url == null) {
            error(parsed?.error ?: "URL d'autorisation absente")
        }
        url
    }

    suspend fun status(connectorId: String): Result<ConnectorStatusResponse> = runCatching {
        val uid = FirebaseAuth.getInstance().currentUser?.uid
            ?: error("Compte Mia AI requis")
        val (bearer, appCheck) = authHeaders()
        val response = ConnectorNetwork.api.status(
            "https://backend.example/.netlify/functions/connectors-status",
            bearer,
            appCheck,
            ConnectorStatusRequest(connectorId = connectorId, uid = uid),
        )
        if (!response.isSuccessful) {
            error("Impossible de vérifier la connexion (${response.code()})")
        }
        response.body() ?: error("Réponse vide")
    }

    suspend fun disconnect(connectorId: String): Result<Unit> = runCatching {
        val uid = FirebaseAuth.getInstance().currentUser?.uid
            ?: error("Compte Mia AI requis")
        val (bearer, appCheck) = authHeaders()
        val response = ConnectorNetwork.api.disconnect(
            "https://backend.example/.netlify/functions/connectors-disconnect",
            bearer,
            appCheck,
            ConnectorDisconnectRequest(connectorId, uid),
        )
        // Success needs both a 2xx code and success == true in the body; a null body counts as a
        // refusal.
        if (!response.isSuccessful || response.body()?.success != true) {
            error(response.body()?.error ?: "Déconnexion refusée")
        }
    }
}
