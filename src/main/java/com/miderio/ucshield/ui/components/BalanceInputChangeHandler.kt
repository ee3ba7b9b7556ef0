/*
 * Writes each edit of a text field into balanceInput exactly as typed, with no trimming or
 * parsing.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class BalanceInputChangeHandler(
    private val balanceInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        balanceInput.value = newValue
    }
}
