/*
 * Parsed deep link; absent query values stay null or empty.
 */
package com.tordabex.oni.deeplink

data class DeeplinkData(
    val action: DeeplinkAction,
    val message: String? = null,
    val fromNumber: String? = null,
    val extraParams: Map<String, String> = emptyMap()
)
