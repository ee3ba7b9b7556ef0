/*
 * Mirrors the disable action. When whitelist mode is off, it sets the flag and passes true to
 * RuAppsSplitTunneling on the calling thread rather than the IO dispatcher. It then sets the mode
 * to CUSTOM and calls scheduleDebouncedReconnect.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling
import com.miderio.ucshield.tunnel.TunnelStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class EnableWhitelistAction(
    private val isWhitelistMode: MutableState<Boolean>,
    private val currentMode: MutableState<RoutingMode>,
    private val scope: CoroutineScope,
    private val reconnectJob: MutableState<Job?>,
    private val tunnelStatus: State<TunnelStatus>,
) : () -> Unit {
    override fun invoke(): Unit = if (isWhitelistMode.value) {
        // Calling this while already in whitelist mode changes nothing, so repeated taps never
        // reach scheduleDebouncedReconnect.
        Unit
    } else {
        isWhitelistMode.value = true
        RuAppsSplitTunneling.setCustomWhitelistMode(true)
        currentMode.value = RoutingMode.CUSTOM
        scheduleDebouncedReconnect(
            scope = scope,
            reconnectJob = reconnectJob,
            tunnelStatus = tunnelStatus,
        )
    }
}
