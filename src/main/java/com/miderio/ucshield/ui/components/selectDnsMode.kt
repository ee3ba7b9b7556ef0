package com.miderio.ucshield.ui.components

import androidx.compose.runtime.State

import com.miderio.ucshield.data.DnsMode
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.tunnel.UcTunnelManager

/**
 * Stores the DNS mode; a connected tunnel is reconnected so its config takes the new servers.
 */
internal fun selectDnsMode(mode: DnsMode, tunnelStatus: State<TunnelStatus>) {
    SyncRepository.setDnsMode(mode)
    if (tunnelStatus.value == TunnelStatus.CONNECTED) UcTunnelManager.reconnect()
}
