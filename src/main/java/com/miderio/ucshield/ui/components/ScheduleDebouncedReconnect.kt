package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.tunnel.UcTunnelManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal suspend fun saveAndReconnectIfConnected(
    tunnelStatus: State<TunnelStatus>
) {
    SyncRepository.saveCustomRoutingConfig()
    // The config is saved in every state, but the tunnel reconnects only if it is already
    // connected, so a stopped tunnel stays stopped.
    if (tunnelStatus.value == TunnelStatus.CONNECTED) {
        UcTunnelManager.reconnect()
    }
}

/**
 * Cancels the previous job and launches the save-and-reconnect above in its place, so only the
 * latest of several quick changes is kept in reconnectJob.
 */
internal fun scheduleDebouncedReconnect(
    scope: CoroutineScope,
    reconnectJob: MutableState<Job?>,
    tunnelStatus: State<TunnelStatus>
) {
    reconnectJob.value?.cancel()
    reconnectJob.value = scope.launch {
        saveAndReconnectIfConnected(tunnelStatus = tunnelStatus)
    }
}
