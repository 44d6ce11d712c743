/*
 * Routes a parsed deep link can take; UNKNOWN covers unrecognised links.
 */
package com.tordabex.oni.deeplink

enum class DeeplinkAction {
    OPEN_CHAT,
    REPLY,
    UNKNOWN
}
