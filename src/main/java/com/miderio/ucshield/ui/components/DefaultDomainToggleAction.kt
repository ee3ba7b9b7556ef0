/*
 * Flips one default domain when tapped, getting the new state by inverting the isEnabled value
 * captured at construction rather than receiving it. It then follows the same steps as the switch
 * action: it updates the disabled set and the mode state, launches the RuAppsSplitTunneling change
 * on Dispatchers.IO and schedules a reconnect.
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

internal class DefaultDomainToggleAction(
    private val isEnabled: Boolean,
    private val domain: String,
    private val scope: CoroutineScope,
    private val disabledDomainsState: MutableState<Set<String>>,
    private val currentModeState: MutableState<RoutingMode>,
    private val reconnectJobState: MutableState<Job?>,
    private val tunnelStatusState: State<TunnelStatus>,
) : Function0<Unit> {
        override fun invoke() {
            // isEnabled is fixed when the action is built, so invoking the same instance twice
            // applies the same value both times.
            val newChecked = !isEnabled
            val set = disabledDomainsState.value
            // Re-enabling a domain takes it out of the disabled set
            val newSet = if (newChecked) set - domain else set + domain
            disabledDomainsState.value = newSet
            currentModeState.value = RoutingMode.CUSTOM
            scope.launch(Dispatchers.IO) {
                RuAppsSplitTunneling.toggleDefaultDomain(domain, newChecked)
            }
            scheduleDebouncedReconnect(scope, reconnectJobState, tunnelStatusState)
        }
}
