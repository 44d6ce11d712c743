/*
 * Shared parameterless callback that does nothing when it is called.
 */
package com.tordabex.oni.ui.chat

internal object ChatNoOpAction : Function0<Unit> {
    override fun invoke() {}
}
