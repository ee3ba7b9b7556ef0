/*
 * Returns a lambda that, when run on a LazyListScope, adds one lazy item per entry of displayApps.
 * Each item's key and content type come from TunnelAppItemKey and TunnelAppItemContentType built
 * over the same list. Each row gets the shared selection states plus the same scope, reconnectJob
 * and tunnelStatus that scheduleDebouncedReconnect takes.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.TunnelStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Builds the LazyColumn content that lists [displayApps], keyed by package name.
 */
internal fun LazyListScope.tunnelAppListItems(
    isWhitelistMode: MutableState<Boolean>,
    customIncludedSet: MutableState<Set<String>>,
    currentMode: MutableState<RoutingMode>,
    excludedPackages: MutableState<Set<String>>,
    scope: CoroutineScope,
    reconnectJob: MutableState<Job?>,
    tunnelStatus: State<TunnelStatus>,
    displayApps: List<TunnelAppInfo>,
): LazyListScope.() -> Unit {
    // The receiver scope is not used here, so nothing is added until the caller runs this lambda
    // on a scope.
    return {
        // count equals displayApps.size, so an empty list adds no rows; each row gets the whole
        // list and its index, not the app itself.
        items(
            count = displayApps.size,
            key = TunnelAppItemKey(PackageNameSelector, displayApps),
            contentType = TunnelAppItemContentType(TunnelConfigSheetNullContentType, displayApps)
        ) { index ->
            // The row's click and switch go through AppBypassToggleAction / AppBypassSwitchAction.
            TunnelAppItem(
                displayApps,
                isWhitelistMode,
                customIncludedSet,
                currentMode,
                excludedPackages,
                scope,
                reconnectJob,
                tunnelStatus,
                index
            )
        }
    }
}
