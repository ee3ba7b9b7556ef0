/*
 * Computes the effective excluded packages for the current routing mode and publishes them,
 * deduplicated as a set, into Compose state.
 */
package com.miderio.ucshield.ui.components

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadExcludedPackages(
    context: Context,
    globalRoutingMode: State<RoutingMode>,
    excludedPackages: MutableState<Set<String>>,
) {
    val effectiveExcluded = RuAppsSplitTunneling.getEffectiveExcludedPackages(
        context,
        globalRoutingMode.value
    ).toSet()
    // Only the state write switches to the main dispatcher, while the lookup runs on the caller's
    // dispatcher.
    withContext(Dispatchers.Main) {
        excludedPackages.value = effectiveExcluded
    }
}
