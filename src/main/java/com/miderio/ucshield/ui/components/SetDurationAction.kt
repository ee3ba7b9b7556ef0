/*
 * Click action that writes its fixed minute count into the shared selected-duration state.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class SetDurationAction(
    private val mins: Int,
    private val selectedDurationMinutes: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedDurationMinutes.value = mins
    }
}
