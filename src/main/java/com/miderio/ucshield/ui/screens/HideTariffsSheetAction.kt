/*
 * Invoked as a plain function, it resets the shared tariffs flag state to false.
 */
package com.miderio.ucshield.ui.screens

internal class HideTariffsSheetAction(
    private val showTariffsSheet: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTariffsSheet.value = false
    }
}
