package com.miderio.ucshield.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.TunnelStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Builds the LazyColumn content that lists [displayApps], keyed by package name.
 */
@Composable
internal fun LazyListScope.bindStates(
    isWhitelistMode: MutableState<Boolean>,
    customIncludedSet: MutableState<Set<String>>,
    currentMode: MutableState<RoutingMode>,
    excludedPackages: MutableState<Set<String>>,
    scope: CoroutineScope,
    reconnectJob: MutableState<Job?>,
    tunnelStatus: State<TunnelStatus>,
    displayApps: List<TunnelAppInfo>,
): LazyListScope.() -> Unit {
    // Each state's value is read only when this content is built, so call the result inside a
    // LazyColumn to get current selections.
    return {
        // Package names are the item keys, so displayApps must not repeat a package; LazyColumn
        // rejects duplicate keys.
        items(
            items = displayApps,
            key = { app -> app.packageName }
        ) { app ->
            key(app.packageName) {
                TunnelAppItem(
                    app = app,
                    isWhitelistMode = isWhitelistMode.value,
                    isEnabledInWhitelist = app.packageName in customIncludedSet.value,
                    currentMode = currentMode.value,
                    isEnabledInList = !excludedPackages.value.contains(app.packageName),
                    onToggleWhitelist = {
                        if (customIncludedSet.value.contains(app.packageName)) customIncludedSet.value = customIncludedSet.value - app.packageName else customIncludedSet.value = customIncludedSet.value + app.packageName
                        reconnectJob.value?.cancel()
                        reconnectJob.value = scope.launch {
                            // Unlike routing toggles, whitelist toggles also apply to system apps.
                            scheduleDebouncedReconnect(
                                tunnelStatus = tunnelStatus
                            )
                        }
                    },
                    onToggleRouting = { enabled ->
                        if (!app.isSystem) {
                            // The set holds opted-out packages: enabling routing removes the
                            // package and disabling adds it.
                            val newSet = if (enabled) excludedPackages.value - app.packageName else excludedPackages.value + app.packageName
                            excludedPackages.value = newSet
                            // Cancelling the earlier job first keeps only the latest launch in
                            // reconnectJob; a cancelled job stops only at its next suspension
                            // point.
                            reconnectJob.value?.cancel()
                            reconnectJob.value = scope.launch {
                                scheduleDebouncedReconnect(
                                    tunnelStatus = tunnelStatus
                                )
                            }
                        }
                    }
                )
            }
        }
    }
}
