/*
 * Click handler that raises the flag which opens the tariffs sheet.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowTariffsAction(
    private val showTariffsSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTariffsSheet.value = true
    }
}
