/*
 * Removes one user-added domain when invoked. The change goes to RuAppsSplitTunneling, the Compose
 * state is refreshed from it, the shared mode is set to CUSTOM, and a reconnect is scheduled
 * through scheduleDebouncedReconnect.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling
import com.miderio.ucshield.tunnel.TunnelStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class CustomDomainRemoveAction(
    private val domain: String,
    private val customDomainsSetState: MutableState<Set<String>>,
    private val currentModeState: MutableState<RoutingMode>,
    private val scope: CoroutineScope,
    private val reconnectJobState: MutableState<Job?>,
    private val tunnelStatusState: State<TunnelStatus>,
) : Function0<Unit> {
        override fun invoke() {
            RuAppsSplitTunneling.removeCustomDomain(domain)
            // This is read after removeCustomDomain returns on this thread, and toSet drops
            // duplicates and order from that list.
            customDomainsSetState.value = RuAppsSplitTunneling.customDirectDomains.value.toSet()
            currentModeState.value = RoutingMode.CUSTOM
            scheduleDebouncedReconnect(scope, reconnectJobState, tunnelStatusState)
        }
}
