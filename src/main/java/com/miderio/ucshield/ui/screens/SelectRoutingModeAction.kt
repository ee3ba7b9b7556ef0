/*
 * Handles a tap on a routing-mode option. Tapping the custom mode when it is already selected
 * opens the tunnel config sheet. Any other tap stores the mode and restarts a connected tunnel.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.tunnel.UcTunnelManager

internal class SelectRoutingModeAction(
    private val mode: RoutingMode,
    private val isSelected: Boolean,
    private val showTunnelConfigSheet: MutableState<Boolean>,
    private val tunnelStatus: State<TunnelStatus>,
) : () -> Unit {
    override fun invoke() {
        // Example: tapping CUSTOM while it is unselected falls to the else branch and saves it. A
        // later tap with isSelected true opens the sheet without saving again.
        if (mode == RoutingMode.CUSTOM && isSelected) {
            showTunnelConfigSheet.value = true
        } else {
            SyncRepository.setRoutingMode(mode)
            // Only a CONNECTED status triggers a reconnect. In any other status the mode is just
            // saved.
            if (tunnelStatus.value == TunnelStatus.CONNECTED) {
                UcTunnelManager.reconnect()
            }
        }
    }
}
