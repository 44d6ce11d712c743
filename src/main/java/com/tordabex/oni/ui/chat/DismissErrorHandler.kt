/*
 * Parameterless callback that asks the view model to dismiss its error.
 */
package com.tordabex.oni.ui.chat

internal class DismissErrorHandler(
    private val viewModel: ChatViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.dismissError()
    }
}
