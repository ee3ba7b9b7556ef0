/*
 * Each call writes false to the tunnel-config flag state, so readers of that state recompose.
 */
package com.miderio.ucshield.ui.screens

internal class HideTunnelConfigSheetAction(
    private val showTunnelConfigSheet: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTunnelConfigSheet.value = false
    }
}
