/*
 * Click handler that sets the shared flag so the support menu sheet appears.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowSupportMenuSheetAction(
    private val showSupportMenuSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSupportMenuSheet.value = true
    }
}
