/*
 * Banner click handler that sets the same tariffs sheet flag as ShowTariffsAction.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowTariffsFromBannerAction(
    private val showTariffsSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTariffsSheet.value = true
    }
}
