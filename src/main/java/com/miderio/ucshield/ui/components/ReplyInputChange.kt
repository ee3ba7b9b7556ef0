/*
 * Writes each new text from the reply field into the shared reply input state.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class ReplyInputChange(
    private val ticketReplyInput: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(
        text: String,
    ) {
        ticketReplyInput.value = text
    }
}
