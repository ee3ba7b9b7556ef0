/*
 * Text-change callback that passes each new input string to setMsgInput with msgInput.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class MsgInputChange(
    private val msgInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setMsgInput(msgInput, it)
    }
}
