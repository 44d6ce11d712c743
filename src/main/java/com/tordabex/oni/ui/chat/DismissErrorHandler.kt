package com.tordabex.oni.ui.chat

import kotlin.jvm.internal.Lambda

internal class DismissErrorHandler(
    private val viewModel: ChatViewModel
) : Lambda<Unit>(0),
    Function0<Unit> {
    /**
     * This only forwards the call; clearing the error is up to the view model.
     */
    override fun invoke() {
        viewModel.dismissError()
    }
}
