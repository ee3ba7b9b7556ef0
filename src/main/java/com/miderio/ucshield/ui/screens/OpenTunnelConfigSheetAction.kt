/*
 * Each call swaps which of two shared Compose flags is set, clearing the settings flag and raising
 * the tunnel-config flag.
 */
package com.miderio.ucshield.ui.screens

internal class OpenTunnelConfigSheetAction(
    private val showSettingsSheet: androidx.compose.runtime.MutableState<Boolean>,
    private val showTunnelConfigSheet: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The settings flag is cleared before the tunnel flag is set, so after this call the
        // settings flag is false and the tunnel flag is true.
        showSettingsSheet.value = false
        showTunnelConfigSheet.value = true
    }
}
