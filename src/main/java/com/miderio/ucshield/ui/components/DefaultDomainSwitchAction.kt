/*
 * Applies a switch change for one default domain, taking the new checked value from the caller.
 * The Compose disabled set and the mode change at once, the RuAppsSplitTunneling update is
 * launched on Dispatchers.IO, and a reconnect is scheduled.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling
import com.miderio.ucshield.tunnel.TunnelStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class DefaultDomainSwitchAction(
    private val domain: String,
    private val scope: CoroutineScope,
    private val disabledDomainsState: MutableState<Set<String>>,
    private val currentModeState: MutableState<RoutingMode>,
    private val reconnectJobState: MutableState<Job?>,
    private val tunnelStatusState: State<TunnelStatus>,
) : Function1<Boolean, Unit> {
        override fun invoke(checked: Boolean) {
            val set = disabledDomainsState.value
            // Checked means enabled, so the domain leaves the disabled set: {a.ru} with checked
            // true becomes {}, and false adds it back.
            disabledDomainsState.value = if (checked) set - domain else set + domain
            currentModeState.value = RoutingMode.CUSTOM
            scope.launch(Dispatchers.IO) {
                RuAppsSplitTunneling.toggleDefaultDomain(domain, checked)
            }
            scheduleDebouncedReconnect(scope, reconnectJobState, tunnelStatusState)
        }
}
