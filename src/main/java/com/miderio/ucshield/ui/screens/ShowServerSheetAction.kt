/*
 * Click handler that raises the flag which shows the server sheet.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowServerSheetAction(
    private val showServerSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showServerSheet.value = true
    }
}
