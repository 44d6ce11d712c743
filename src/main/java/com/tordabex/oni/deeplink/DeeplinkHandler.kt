/*
 * Turns an intent's URI into DeeplinkData. Links with the oni scheme route by host, and links to
 * one fixed https host route by path. Only the chat route yields a real action. The message and
 * from query parameters become fields, and all other parameters go into extraParams.
 */
package com.tordabex.oni.deeplink

import android.content.Intent
import android.net.Uri

object DeeplinkHandler {

    fun parse(intent: Intent): DeeplinkData? {
        // An intent without data gives null, whereas parseUri always returns a value.
        val uri = intent.data ?: return null
        return parseUri(uri)
    }

    fun parseUri(uri: Uri): DeeplinkData {
        val scheme = uri.scheme?.lowercase().orEmpty()
        val host = uri.host?.lowercase().orEmpty()
        // Leading slashes are stripped so that a path of /chat compares equal to chat.
        val path = uri.path?.trimStart('/').orEmpty()

        // Accept both the custom scheme (oni://chat) and the https host with a /chat path
        val isOniScheme = scheme == "oni"
        val isHttpsScheme = scheme == "https" && host == "deeplink-host.example"

        if (!isOniScheme && !isHttpsScheme) {
            return DeeplinkData(action = DeeplinkAction.UNKNOWN)
        }

        // Determine route
        val route = if (isOniScheme) host else path
        if (route != "chat") {
            return DeeplinkData(action = DeeplinkAction.UNKNOWN)
        }

        val message = uri.getQueryParameter("message")
        val fromNumber = uri.getQueryParameter("from")
        val extraParams = uri.queryParameterNames
            .filter { it != "message" && it != "from" }
            .associateWith { uri.getQueryParameter(it) }
            .filterValues { it != null }
            .mapValues { it.value!! }

        val action = when {
            // A non-blank from value such as from=123 makes this a reply; otherwise the link just
            // opens the chat.
            !fromNumber.isNullOrBlank() -> DeeplinkAction.REPLY
            else -> DeeplinkAction.OPEN_CHAT
        }

        return DeeplinkData(
            action = action,
            message = message,
            fromNumber = fromNumber,
            extraParams = extraParams
        )
    }
}
