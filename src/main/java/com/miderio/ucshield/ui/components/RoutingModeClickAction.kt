package com.miderio.ucshield.ui.components

import androidx.compose.runtime.State

import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.tunnel.UcTunnelManager

/**
 * Tap on a routing-mode row of the settings sheet: stores the mode and, while the tunnel is up,
 * reconnects so the new routing takes effect.
 */
internal class RoutingModeClickAction(
    private val mode: RoutingMode,
    private val tunnelStatus: State<TunnelStatus>,
) : () -> Unit {
    override fun invoke() {
        SyncRepository.setRoutingMode(mode)
        if (tunnelStatus.value == TunnelStatus.CONNECTED) UcTunnelManager.reconnect()
    }
}
