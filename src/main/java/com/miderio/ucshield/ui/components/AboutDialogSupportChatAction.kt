package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class AboutDialogSupportChatAction(
    private val onOpenSupportChat: (() -> Unit)?,
    private val showSupportChat: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The handler returns Unit, never null, so the fallback runs only when no handler exists.
     */
    override fun invoke() {
        // Without an external handler the chat is shown inside the dialog
        onOpenSupportChat?.invoke() ?: run { showSupportChat.value = true }
    }
}
