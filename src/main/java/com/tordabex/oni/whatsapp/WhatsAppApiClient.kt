/*
 * Builds WhatsApp Cloud API requests, posts them with HttpURLConnection and turns every outcome
 * into a result object instead of throwing. sendTextMessage and sendDocumentMessage build a JSON
 * body and hand it to sendMessage, while uploadMedia builds a multipart body itself. Both paths
 * check credentialsStore.isConfigured first, switch to Dispatchers.IO and then call post, which
 * reads the base URL, phone number id and access token anew on every request. A 2xx status is
 * parsed for an id, another status becomes a text from errorFrom, and any exception becomes a
 * failed result carrying its message.
 */
package com.tordabex.oni.whatsapp

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * messageId is set only on success and errorMessage only on failure.
 */
data class WhatsAppSendResult(
    val success: Boolean,
    val messageId: String? = null,
    val errorMessage: String? = null
)

/**
 * mediaId is the id that sendDocumentMessage later refers to.
 */
data class WhatsAppUploadResult(
    val success: Boolean,
    val mediaId: String? = null,
    val errorMessage: String? = null
)

/**
 * Calls the WhatsApp Cloud API. The base URL comes from the `oni.whatsapp.baseUrl` system
 * property, read on every call, and defaults to the real API.
 */
@Singleton
class WhatsAppApiClient @Inject constructor(
    private val credentialsStore: WhatsAppCredentialsStore
) {

    /**
     * Only one leading plus is dropped: "+15551234567" is sent as "15551234567".
     */
    suspend fun sendTextMessage(to: String, text: String): WhatsAppSendResult {
        val body = JSONObject()
            .put("messaging_product", "whatsapp")
            .put("to", to.removePrefix("+"))
            .put("type", "text")
            .put("text", JSONObject().put("body", text))
        return sendMessage(body)
    }

    suspend fun sendDocumentMessage(
        to: String,
        mediaId: String,
        caption: String,
        filename: String
    ): WhatsAppSendResult {
        // The document points to media already uploaded with uploadMedia, by its id, so upload
        // must come first.
        val document = JSONObject()
            .put("id", mediaId)
            .put("caption", caption)
            .put("filename", filename)
        val body = JSONObject()
            .put("messaging_product", "whatsapp")
            .put("to", to.removePrefix("+"))
            .put("type", "document")
            .put("document", document)
        return sendMessage(body)
    }

    /**
     * The whole file is read into memory; a missing or unreadable file throws inside the try and
     * becomes a failed result.
     */
    suspend fun uploadMedia(file: File, mimeType: String): WhatsAppUploadResult =
        withContext(Dispatchers.IO) {
            if (!credentialsStore.isConfigured()) {
                return@withContext WhatsAppUploadResult(false, errorMessage = NOT_CONFIGURED)
            }
            try {
                // A random boundary makes it unlikely that the file bytes contain it; with hyphens
                // removed the UUID adds 32 hex characters.
                val boundary = "----OniBoundary" + UUID.randomUUID().toString().replace("-", "")
                val payload = ByteArrayOutputStream()
                // Each plain part is a boundary line, a Content-Disposition header, a blank line,
                // the value and CRLF.
                fun field(name: String, value: String) {
                    payload.write(
                        ("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n" +
                            "$value\r\n").toByteArray()
                    )
                }
                field("messaging_product", "whatsapp")
                field("type", mimeType)
                payload.write(
                    ("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; " +
                        "filename=\"${file.name}\"\r\nContent-Type: $mimeType\r\n\r\n").toByteArray()
                )
                payload.write(file.readBytes())
                // The boundary followed by "--" marks the last part, so nothing may be written
                // after it.
                payload.write("\r\n--$boundary--\r\n".toByteArray())

                val (code, response) = post(
                    "media",
                    "multipart/form-data; boundary=$boundary",
                    payload.toByteArray()
                )
                if (code in 200..299) {
                    // getString throws when the response has no top-level "id", and the catch
                    // below turns that into a failure.
                    WhatsAppUploadResult(true, mediaId = JSONObject(response).getString("id"))
                } else {
                    WhatsAppUploadResult(false, errorMessage = errorFrom(code, response))
                }
            } catch (e: Exception) {
                // e.message can be null, in which case toString supplies at least the exception
                // class.
                WhatsAppUploadResult(false, errorMessage = e.message ?: e.toString())
            }
        }

    private suspend fun sendMessage(body: JSONObject): WhatsAppSendResult =
        withContext(Dispatchers.IO) {
            if (!credentialsStore.isConfigured()) {
                return@withContext WhatsAppSendResult(false, errorMessage = NOT_CONFIGURED)
            }
            try {
                val (code, response) = post(
                    "messages",
                    "application/json",
                    body.toString().toByteArray()
                )
                if (code in 200..299) {
                    // Only the first entry of "messages" is read; an empty array throws and is
                    // reported as a failure.
                    val id = JSONObject(response).getJSONArray("messages")
                        .getJSONObject(0).getString("id")
                    WhatsAppSendResult(true, messageId = id)
                } else {
                    WhatsAppSendResult(false, errorMessage = errorFrom(code, response))
                }
            } catch (e: Exception) {
                WhatsAppSendResult(false, errorMessage = e.message ?: e.toString())
            }
        }

    /**
     * Blocks the calling thread; both callers already run it on Dispatchers.IO.
     */
    private fun post(endpoint: String, contentType: String, payload: ByteArray): Pair<Int, String> {
        val baseUrl = System.getProperty("oni.whatsapp.baseUrl") ?: DEFAULT_BASE_URL
        // trimEnd keeps a base ending in "/" from producing a double slash: "x/" with id "123" and
        // endpoint "messages" gives "x/123/messages".
        val url = URL("${baseUrl.trimEnd('/')}/${credentialsStore.getPhoneNumberId()}/$endpoint")
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            // The token is read at request time, so a token saved through the store applies from
            // the next call on.
            connection.setRequestProperty("Authorization", "Bearer ${credentialsStore.getAccessToken()}")
            connection.setRequestProperty("Content-Type", contentType)
            connection.outputStream.use { it.write(payload) }
            val code = connection.responseCode
            // A failed response has its body on errorStream, which may be null; the response text
            // is then empty.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val response = stream?.bufferedReader()?.use { it.readText() } ?: ""
            return code to response
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            connection.disconnect()
        }
    }

    /**
     * Takes error.message from the API's error object; a body that is not JSON or lacks it falls
     * back to, say, "HTTP 401".
     */
    private fun errorFrom(code: Int, response: String): String =
        runCatching { JSONObject(response).getJSONObject("error").getString("message") }
            .getOrElse { "HTTP $code" }

    companion object {
        const val DEFAULT_BASE_URL = "https://graph.facebook.com/v21.0"
        /**
         * ChatTest expects a failed WhatsApp send to report this text.
         */
        private const val NOT_CONFIGURED = "WhatsApp API is not configured."
        private const val TIMEOUT_MS = 15_000
    }
}
