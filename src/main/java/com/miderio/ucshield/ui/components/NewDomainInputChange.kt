/*
 * Writes each keystroke into the new-domain input state that AddDomainAction later reads and
 * clears.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class NewDomainInputChange(
    private val newDomainInput: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        newDomainInput.value = it
    }
}
