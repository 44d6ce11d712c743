/*
 * Callback bound to one assistant action that confirms it in the view model by id.
 */
package com.tordabex.oni.ui.chat

import com.tordabex.oni.domain.model.AssistantAction

internal class ConfirmActionHandler(
    private val viewModel: ChatViewModel,
    private val action: AssistantAction
) : Function0<Unit> {
    override fun invoke() {
        viewModel.confirmAction(action.id)
    }
}
