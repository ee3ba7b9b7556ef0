package com.miderio.ucshield.ui.components

import androidx.compose.runtime.State
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.tunnel.UcTunnelManager

internal suspend fun scheduleDebouncedReconnect(
    tunnelStatus: State<TunnelStatus>
) {
    SyncRepository.saveCustomRoutingConfig()
    // The config is saved in every state, but the tunnel reconnects only if it is already
    // connected, so a stopped tunnel stays stopped.
    if (tunnelStatus.value == TunnelStatus.CONNECTED) {
        UcTunnelManager.reconnect()
    }
}
