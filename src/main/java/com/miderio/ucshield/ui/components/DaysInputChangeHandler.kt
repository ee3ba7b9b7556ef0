/*
 * Writes each edit of a text field into daysInput exactly as typed, with no trimming or parsing.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class DaysInputChangeHandler(
    private val daysInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        daysInput.value = newValue
    }
}
