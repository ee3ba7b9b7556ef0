/*
 * Performs the same per-app routing update as the switch callback, but for a click that carries no
 * argument. It flips the checked state captured when the action was built and edits the mode's
 * package set. It then sets the mode to CUSTOM, writes the bypass flag on the IO dispatcher and
 * calls scheduleDebouncedReconnect.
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

internal class AppBypassToggleAction(
    private val isChecked: Boolean,
    private val app: TunnelAppInfo,
    private val scope: CoroutineScope,
    private val isWhitelistMode: MutableState<Boolean>,
    private val customIncludedSet: MutableState<Set<String>>,
    private val currentMode: MutableState<RoutingMode>,
    private val excludedPackages: MutableState<Set<String>>,
    private val reconnectJob: MutableState<Job?>,
    private val tunnelStatus: State<TunnelStatus>,
) : () -> Unit {
    override fun invoke() {
        // isChecked is fixed at construction, so a stale instance would keep flipping the old
        // value. With isChecked false, newChecked is true and the package is added.
        val newChecked = !isChecked
        if (isWhitelistMode.value) {
            customIncludedSet.value = if (newChecked) {
                customIncludedSet.value + app.packageName
            } else {
                customIncludedSet.value - app.packageName
            }
            currentMode.value = RoutingMode.CUSTOM
            // In whitelist mode a checked app is included, so it is not bypassed.
            scope.launch(Dispatchers.IO) {
                RuAppsSplitTunneling.setAppBypassed(app.packageName, !newChecked)
            }
        } else {
            // Outside whitelist mode a checked app is an excluded one, so the stored bypass flag
            // equals newChecked rather than its inverse.
            excludedPackages.value = if (newChecked) {
                excludedPackages.value + app.packageName
            } else {
                excludedPackages.value - app.packageName
            }
            currentMode.value = RoutingMode.CUSTOM
            scope.launch(Dispatchers.IO) {
                RuAppsSplitTunneling.setAppBypassed(app.packageName, newChecked)
            }
        }
        scheduleDebouncedReconnect(
            scope = scope,
            reconnectJob = reconnectJob,
            tunnelStatus = tunnelStatus,
        )
    }
}
