/*
 * Click handler that sets the shared flag so the tunnel config sheet appears.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowTunnelConfigSheetAction(
    private val showTunnelConfigSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTunnelConfigSheet.value = true
    }
}
