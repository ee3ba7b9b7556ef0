/*
 * Turns custom whitelist mode off only when it is on. It clears the flag, passes false to
 * RuAppsSplitTunneling on the calling thread, sets the mode to CUSTOM and calls
 * scheduleDebouncedReconnect.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling
import com.miderio.ucshield.tunnel.TunnelStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class DisableWhitelistAction(
    private val isWhitelistMode: MutableState<Boolean>,
    private val currentMode: MutableState<RoutingMode>,
    private val scope: CoroutineScope,
    private val reconnectJob: MutableState<Job?>,
    private val tunnelStatus: State<TunnelStatus>,
) : () -> Unit {
    override fun invoke(): Unit = if (isWhitelistMode.value) {
        isWhitelistMode.value = false
        RuAppsSplitTunneling.setCustomWhitelistMode(false)
        currentMode.value = RoutingMode.CUSTOM
        scheduleDebouncedReconnect(
            scope = scope,
            reconnectJob = reconnectJob,
            tunnelStatus = tunnelStatus,
        )
    } else {
        // When whitelist mode is already off, nothing changes and no reconnect is requested.
        Unit
    }
}
