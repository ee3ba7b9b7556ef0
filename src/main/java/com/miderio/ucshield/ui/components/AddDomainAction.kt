/*
 * Adds the typed domain to the custom direct-domain rules when the field isn't blank, then
 * refreshes the UI list, switches to custom routing, clears the input and schedules a reconnect,
 * all through the shared state holders.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling
import com.miderio.ucshield.tunnel.TunnelStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class AddDomainAction(
    private val newDomainInput: MutableState<String>,
    private val customDomainsSet: MutableState<Set<String>>,
    private val currentMode: MutableState<RoutingMode>,
    private val scope: CoroutineScope,
    private val reconnectJob: MutableState<Job?>,
    private val tunnelStatus: State<TunnelStatus>
) : () -> Unit {
    override fun invoke() {
        if (newDomainInput.value.isNotBlank()) {
            // The raw input goes in untrimmed; the blank check only rejects input that is empty or
            // all whitespace, such as "  ".
            val added = RuAppsSplitTunneling.addCustomDomain(newDomainInput.value)
            // When the add is refused, nothing changes and the typed text stays in the field.
            if (added) {
                // The list is re-read from RuAppsSplitTunneling rather than appended locally, so
                // the UI shows whatever the store actually kept.
                customDomainsSet.value = RuAppsSplitTunneling.getCustomDirectDomains().toSet()
                currentMode.value = RoutingMode.CUSTOM
                newDomainInput.value = ""
                scheduleDebouncedReconnect(scope, reconnectJob, tunnelStatus)
            }
        }
    }
}
