/*
 * Asks remote endpoints whether a user id has admin, friend or crush access. Each public method
 * passes its own endpoint to one shared check, which runs a blocking GET on the IO dispatcher and
 * reduces the reply to a Boolean.
 */
package fr.torrevo.ia.zenith.horizon.app.data.repository

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import fr.torrevo.ia.zenith.horizon.app.data.network.NetworkModule
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class AdminAccessRepository(private val client: OkHttpClient = NetworkModule.getClient()) {
    suspend fun isAdmin(uid: String): Boolean = check(
        "https://access.example/.Netlify/functions/auth/mia/android/admin.js",
        uid
    )

    suspend fun isFriend(uid: String): Boolean = check(
        "https://access.example/.Netlify/functions/auth/Mia/Android/amis.js",
        uid
    )

    suspend fun isCrush(uid: String): Boolean = check(
        "https://access.example/.Netlify/functions/auth/mia/Android/crush/fonda.js",
        uid
    )

    // Accepts a plain "true" body or a JSON object with an authorizing flag or status; any failure counts as denied.
    private suspend fun check(base: String, uid: String): Boolean = withContext(Dispatchers.IO) {
        // Network and IO exceptions end up here and give false.
        runCatching {
            // Encoding keeps characters such as & or spaces from breaking the query, so "a b" is
            // sent as "a+b".
            val encodedUid = URLEncoder.encode(uid, "UTF-8")
            val request = Request.Builder().url("$base?id=$encodedUid").get().build()
            // The use block closes the response on every path, including the early returns.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@runCatching false
                val body = response.body?.string().orEmpty().trim()
                if (body.equals("true", ignoreCase = true)) return@runCatching true
                runCatching {
                    val root = JSONObject(body)
                    // Any one flag suffices, so {"ok":true} is true, and {"status":"Authorized"}
                    // passes through the status test instead.
                    listOf("authorized", "authorised", "allowed", "valid", "ok").any { root.optBoolean(it, false) } ||
                        root.optString("status").equals("authorized", ignoreCase = true)
                }.getOrDefault(false)
            }
        }.getOrDefault(false)
    }
}
