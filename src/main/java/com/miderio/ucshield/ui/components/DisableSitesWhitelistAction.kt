/*
 * Turns the sites whitelist off: it updates the UI flag, forces custom routing mode, tells
 * RuAppsSplitTunneling and schedules a reconnect.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling
import com.miderio.ucshield.tunnel.TunnelStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class DisableSitesWhitelistAction(
    private val isSitesWhitelistMode: MutableState<Boolean>,
    private val currentMode: MutableState<RoutingMode>,
    private val scope: CoroutineScope,
    private val reconnectJob: MutableState<Job?>,
    private val tunnelStatus: State<TunnelStatus>
) : () -> Unit {
    override fun invoke() {
        // The guard makes a repeat call while the whitelist is already off a no-op, so it sets no
        // state and schedules no extra reconnect.
        if (isSitesWhitelistMode.value) {
            isSitesWhitelistMode.value = false
            currentMode.value = RoutingMode.CUSTOM
            RuAppsSplitTunneling.setCustomSitesWhitelistMode(false)
            scheduleDebouncedReconnect(scope, reconnectJob, tunnelStatus)
        }
    }
}
