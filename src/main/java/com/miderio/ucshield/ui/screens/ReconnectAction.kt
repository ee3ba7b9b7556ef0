/*
 * Stateless click handler that asks UcTunnelManager to reconnect the tunnel.
 */
package com.miderio.ucshield.ui.screens

import com.miderio.ucshield.tunnel.UcTunnelManager

internal object ReconnectAction : () -> Unit {
    override fun invoke() {
        UcTunnelManager.reconnect()
    }
}
