// Stand-in for the app's HTTP backend: the serverless functions on backend.example,
// assistant-backend.example, payments.example and access.example, and the version file on
// app-site.example. One local server on 127.0.0.1 (ephemeral port) answers each function's path
// from the request it gets; the app's HTTP client is pointed at it by the system property
// "mia.backend.url" set to [LocalBackend.baseUrl]. Billing answers unpaid unless test code sets
// [LocalBackend.captureStatus].
package fr.torrevo.ia.zenith.horizon.app.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

class LocalBackend {

    /** One request as received. */
    data class Request(val method: String, val path: String, val query: String?, val body: String)

    private class Answer(val code: Int, val contentType: String, val body: String)

    /** Uids the three access checks grant (empty by default). */
    val adminUids: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val friendUids: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val crushUids: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** What paypal-capture-order answers for a known order; only test code may set "COMPLETED". */
    @Volatile
    var captureStatus = "DECLINED"

    /** The version file's content; the app's own version, so no update is offered. */
    @Volatile
    var appVersion = "3.1.2"

    /** Path -> status code answered once to the next request on that path. */
    val failNext = ConcurrentHashMap<String, Int>()

    /** Every request received, in order. */
    val requests = CopyOnWriteArrayList<Request>()

    private val orders = ConcurrentHashMap<String, String>()
    private val connections = ConcurrentHashMap<String, MutableSet<String>>()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)

    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** The connector ids connected for [uid]; tests may add to it. */
    fun connected(uid: String): MutableSet<String> = connections.computeIfAbsent(uid) { ConcurrentHashMap.newKeySet() }

    fun start(): LocalBackend = apply {
        server.createContext("/") { exchange ->
            try { handle(exchange) } finally { exchange.close() }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        requests += Request(exchange.requestMethod, path, query, body)
        val forced = failNext.remove(path)
        val answer = when {
            forced != null -> json(forced, "error" to "Erreur $forced")
            else -> try {
                answer(path, params(query), runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull(),
                    exchange.requestHeaders.getFirst("Authorization"))
            } catch (e: Exception) {
                json(400, "error" to (e.message ?: "Requête invalide"))
            }
        }
        val bytes = answer.body.toByteArray()
        exchange.responseHeaders.add("Content-Type", answer.contentType)
        exchange.sendResponseHeaders(answer.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun answer(path: String, params: Map<String, String>, input: JsonObject?, authorization: String?): Answer {
        fun field(name: String) = input?.get(name)?.takeIf { !it.isJsonNull }?.asString
        fun required(name: String) = field(name)?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("$name manquant")
        return when (path) {
            "/.netlify/functions/chat" -> json(200, "mia" to "Réponse de Mia à : ${required("message")}")
            "/.netlify/functions/groq-qwen" -> json(200, "mia" to "Réponse de Groq Qwen à : ${required("message")}")
            "/.netlify/functions/mia-vision.js" -> {
                val size = Base64.getMimeDecoder().decode(required("image_base64")).size
                val type = field("image_mime_type") ?: "inconnu"
                json(200, "mia" to "Image reçue ($type, $size octets). Réponse de Mia à : ${required("message")}")
            }
            "/.netlify/functions/mia-search" -> {
                val query = required("query")
                json(200, "results" to (1..3).map {
                    mapOf(
                        "title" to "$query — résultat $it",
                        "url" to "https://search.example/?q=${URLEncoder.encode(query, "UTF-8")}&page=$it",
                        "snippet" to "Résultat $it pour « $query ».",
                    )
                })
            }
            "/.netlify/functions/mia-gen-image.js" -> {
                val prompt = field("prompt")?.trim().orEmpty()
                if (prompt.isEmpty()) json(200, "error" to "Décris l'image à générer.")
                else json(200, "imageBase64" to Base64.getEncoder().encodeToString(png(prompt)), "message" to "Image générée : $prompt")
            }
            "/.netlify/functions/paypal-create-order" -> {
                val plan = required("plan")
                required("uid")
                if (plan != "plus" && plan != "pro") return json(400, "error" to "Plan inconnu : $plan")
                val id = "ORDER-" + UUID.randomUUID().toString().replace("-", "").take(16).uppercase()
                orders[id] = plan
                json(200, "orderId" to id, "approveUrl" to "$baseUrl/checkout?token=$id")
            }
            "/checkout" -> {
                val token = params["token"].orEmpty()
                val plan = orders[token] ?: return json(404, "error" to "Commande inconnue")
                Answer(200, "text/html; charset=utf-8",
                    "<html><body><h1>Paiement Mia AI $plan</h1>" +
                        "<a id=\"approve\" href=\"$baseUrl/checkout/return?token=$token&PayerID=PAYER-${token.takeLast(8)}&plan=$plan\">Payer</a>" +
                        "</body></html>")
            }
            "/.netlify/functions/paypal-capture-order" -> {
                val id = required("orderID")
                if (!orders.containsKey(id)) return json(404, "error" to "Commande inconnue : $id")
                val status = captureStatus
                if (status == "COMPLETED") orders.remove(id)
                json(200, "status" to status, "error" to if (status == "COMPLETED") null else "Paiement non confirmé")
            }
            "/.Netlify/functions/auth/mia/android/admin.js" -> access(adminUids, params)
            "/.Netlify/functions/auth/Mia/Android/amis.js" -> access(friendUids, params)
            "/.Netlify/functions/auth/mia/Android/crush/fonda.js" -> access(crushUids, params)
            "/.netlify/functions/connectors-authorize",
            "/.netlify/functions/connectors-status",
            "/.netlify/functions/connectors-disconnect" -> {
                val bearer = authorization?.takeIf { it.startsWith("Bearer ") }?.substring(7)
                if (bearer.isNullOrBlank()) return json(401, "error" to "Authentification requise")
                val connectorId = required("connectorId")
                val connected = connected(required("uid"))
                when (path.substringAfterLast('-')) {
                    "authorize" -> json(200, "authorizeUrl" to "https://connect.example/oauth/$connectorId/authorize" +
                        "?state=${UUID.randomUUID()}&redirect_uri=${URLEncoder.encode(field("returnUrl").orEmpty(), "UTF-8")}")
                    "status" -> json(200, "connected" to (connectorId in connected),
                        "accountLabel" to if (connectorId in connected) "Compte $connectorId" else null)
                    else -> if (connected.remove(connectorId)) json(200, "success" to true)
                            else json(200, "success" to false, "error" to "Ce connecteur n'est pas connecté.")
                }
            }
            "/version/app/application.txt" -> Answer(200, "text/plain; charset=utf-8", "$appVersion\n")
            else -> json(404, "error" to "Introuvable : $path")
        }
    }

    private fun access(uids: Set<String>, params: Map<String, String>): Answer {
        val uid = params["id"]?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("id manquant")
        return json(200, "authorized" to (uid in uids))
    }

    private fun json(code: Int, vararg fields: Pair<String, Any?>) =
        Answer(code, "application/json; charset=utf-8", gson.toJson(mapOf(*fields)))

    private fun params(query: String?): Map<String, String> =
        query.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    /** A 32×32 PNG of one colour taken from the prompt. */
    private fun png(prompt: String): ByteArray {
        val side = 32
        val rgb = prompt.hashCode()
        val pixels = ByteArrayOutputStream()
        repeat(side) {
            pixels.write(0) // filter type of the row
            repeat(side) { pixels.write(rgb shr 16 and 0xff); pixels.write(rgb shr 8 and 0xff); pixels.write(rgb and 0xff) }
        }
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        data.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, content: ByteArray) {
            val typed = type.toByteArray() + content
            data.writeInt(content.size)
            data.write(typed)
            data.writeInt(CRC32().apply { update(typed, 0, typed.size) }.value.toInt())
        }
        val header = ByteArrayOutputStream()
        DataOutputStream(header).apply { writeInt(side); writeInt(side); write(byteArrayOf(8, 2, 0, 0, 0)) }
        chunk("IHDR", header.toByteArray())
        chunk("IDAT", ByteArrayOutputStream().also { z -> DeflaterOutputStream(z).use { it.write(pixels.toByteArray()) } }.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}
