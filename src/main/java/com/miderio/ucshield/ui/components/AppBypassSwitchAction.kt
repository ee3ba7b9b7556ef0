/*
 * Applies one switch change for a single app to split-tunnel routing. It edits the package set
 * that belongs to the current mode and forces the routing mode to CUSTOM. It then writes the app's
 * bypass flag on the IO dispatcher and calls scheduleDebouncedReconnect. The Compose state edits
 * run on the calling thread before the background write starts.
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

/**
 * Acts as a (Boolean) -> Unit callback, so the switch passes its new checked value straight to
 * invoke.
 */
internal class AppBypassSwitchAction(
    private val app: TunnelAppInfo,
    private val scope: CoroutineScope,
    private val isWhitelistMode: MutableState<Boolean>,
    private val customIncludedSet: MutableState<Set<String>>,
    private val currentMode: MutableState<RoutingMode>,
    private val excludedPackages: MutableState<Set<String>>,
    private val reconnectJob: MutableState<Job?>,
    private val tunnelStatus: State<TunnelStatus>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Only the active mode's set changes. For example, with whitelist on and checked true, the
        // package is added to customIncludedSet and bypassed = false is stored. With whitelist off
        // and checked true, it is added to excludedPackages and bypassed = true is stored.
        if (isWhitelistMode.value) {
            customIncludedSet.value = if (checked) {
                customIncludedSet.value + app.packageName
            } else {
                customIncludedSet.value - app.packageName
            }
            currentMode.value = RoutingMode.CUSTOM
            // In whitelist mode a checked app is included, so it is not bypassed.
            scope.launch(Dispatchers.IO) {
                RuAppsSplitTunneling.setAppBypassed(app.packageName, !checked)
            }
        } else {
            excludedPackages.value = if (checked) {
                excludedPackages.value + app.packageName
            } else {
                excludedPackages.value - app.packageName
            }
            currentMode.value = RoutingMode.CUSTOM
            scope.launch(Dispatchers.IO) {
                RuAppsSplitTunneling.setAppBypassed(app.packageName, checked)
            }
        }
        scheduleDebouncedReconnect(
            scope = scope,
            reconnectJob = reconnectJob,
            tunnelStatus = tunnelStatus,
        )
    }
}
