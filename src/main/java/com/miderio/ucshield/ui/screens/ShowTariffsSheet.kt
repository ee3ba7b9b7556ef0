/*
 * Click handler that opens the tariffs sheet by setting its shared visibility flag to true.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowTariffsSheet(private val showTariffsSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke(): Unit {
        showTariffsSheet.value = true
    }
}
