/*
 * Click handler that sets the shared flag so the settings sheet appears.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowSettingsSheetAction(
    private val showSettingsSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSettingsSheet.value = true
    }
}
