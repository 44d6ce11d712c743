package com.tordabex.oni.ui.chat

import kotlin.jvm.internal.Lambda

/**
 * A single shared instance whose invoke does nothing, for use where a callback is required.
 */
internal object ChatNoOpAction : Lambda<Unit>(0),
    Function0<Unit> {
    override fun invoke() {}
}
