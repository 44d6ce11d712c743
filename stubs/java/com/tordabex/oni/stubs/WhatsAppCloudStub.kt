// Stand-in for the WhatsApp Cloud API server (graph.facebook.com): a local HTTP server on 127.0.0.1
// that accepts the calls WhatsAppApiClient makes (text message, media upload, document message)
// with the bearer token, records them and answers with generated ids. Point the client at it with
// the system property oni.whatsapp.baseUrl set to the URL start() returns.
package com.tordabex.oni.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject

class WhatsAppCloudStub(val token: String) {

    data class ReceivedMessage(
        val phoneNumberId: String,
        val to: String,
        val type: String,
        val text: String?,
        val documentId: String?,
        val caption: String?,
        val filename: String?
    )

    class UploadedMedia(val id: String, val mimeType: String, val bytes: ByteArray)

    val messages: MutableList<ReceivedMessage> = CopyOnWriteArrayList()
    val media: MutableList<UploadedMedia> = CopyOnWriteArrayList()

    private var server: HttpServer? = null
    private val nextMediaId = AtomicLong(1_000_000_000_000_001L)

    /** Starts on an ephemeral port and returns the base URL, e.g. "http://127.0.0.1:PORT/v21.0". */
    fun start(): String {
        val httpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        httpServer.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                respond(exchange, 500, error(e.toString(), 1))
            } finally {
                exchange.close()
            }
        }
        httpServer.start()
        server = httpServer
        return "http://127.0.0.1:${httpServer.address.port}/v21.0"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val match = PATH.matchEntire(exchange.requestURI.path)
        if (exchange.requestMethod != "POST" || match == null) {
            respond(exchange, 404, error("Unknown path or method", 100))
            return
        }
        if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $token") {
            respond(exchange, 401, error("Invalid OAuth access token.", 190))
            return
        }
        val (phoneNumberId, endpoint) = match.destructured
        val body = exchange.requestBody.readBytes()
        // The Cloud API also requires a messaging_product field on media uploads; this stub reads
        // only the file and type parts and ignores any other field.
        if (endpoint == "media") {
            val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
            val boundary = contentType.substringAfter("boundary=", "").trim('"')
            val parts = if (boundary.isEmpty()) emptyMap() else parseMultipart(body, boundary)
            val file = parts["file"]
            if (file == null) {
                respond(exchange, 400, error("The parameter file is required.", 100))
                return
            }
            val id = nextMediaId.getAndIncrement().toString()
            media += UploadedMedia(id, parts["type"]?.toString(Charsets.UTF_8) ?: "", file)
            respond(exchange, 200, JSONObject().put("id", id))
            return
        }
        // Unlike the Cloud API, which rejects a message without messaging_product or from an
        // unknown phone number id, this stub checks neither.
        val json = JSONObject(String(body, Charsets.UTF_8))
        val to = json.optString("to")
        val type = json.optString("type")
        val document = json.optJSONObject("document")
        // The Cloud API also accepts a document given by link instead of id; here such a message
        // finds no matching id and gets 400.
        if (type == "document" && media.none { it.id == document?.optString("id") }) {
            respond(exchange, 400, error("Invalid parameter: media id not found", 100))
            return
        }
        messages += ReceivedMessage(
            phoneNumberId = phoneNumberId,
            to = to,
            type = type,
            text = json.optJSONObject("text")?.optString("body"),
            documentId = document?.optString("id"),
            caption = document?.optString("caption"),
            filename = document?.optString("filename")
        )
        val response = JSONObject()
            .put("messaging_product", "whatsapp")
            .put("contacts", JSONArray().put(JSONObject().put("input", to).put("wa_id", to)))
            .put("messages", JSONArray().put(JSONObject().put("id", "wamid.${UUID.randomUUID()}")))
        respond(exchange, 200, response)
    }

    /** Returns each part's content by its form field name. */
    private fun parseMultipart(body: ByteArray, boundary: String): Map<String, ByteArray> {
        // ISO-8859-1 maps bytes to chars one to one, so splitting the text keeps the bytes intact.
        val text = String(body, Charsets.ISO_8859_1)
        val parts = mutableMapOf<String, ByteArray>()
        for (part in text.split("--$boundary")) {
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val name = NAME.find(part.substring(0, headerEnd))?.groupValues?.get(1) ?: continue
            val content = part.substring(headerEnd + 4).removeSuffix("\r\n")
            parts[name] = content.toByteArray(Charsets.ISO_8859_1)
        }
        return parts
    }

    private fun error(message: String, code: Int): JSONObject = JSONObject().put(
        "error",
        JSONObject().put("message", message).put("type", "OAuthException").put("code", code)
    )

    private fun respond(exchange: HttpExchange, status: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        private val PATH = Regex("/v21\\.0/([^/]+)/(messages|media)")
        private val NAME = Regex(";\\s*name=\"([^\"]*)\"")
    }
}
