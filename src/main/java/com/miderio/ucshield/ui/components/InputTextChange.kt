/*
 * Text-change callback that writes each new string straight into the shared input text state.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class InputTextChange(private val inputText: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        this.inputText.value = it
    }
}
