/*
 * Builds the split-tunneling app list from the package manager and the current excluded set, then
 * publishes both and ends loading in one main-thread block.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.content.pm.ApplicationInfo

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadInstalledApps(
    context: Context,
    globalRoutingMode: State<RoutingMode>,
    installedApps: MutableState<List<TunnelAppInfo>>,
    excludedPackages: MutableState<Set<String>>,
    isLoadingApps: MutableState<Boolean>,
) {
    val pm = context.packageManager
    // The result puts user apps before system apps, because false sorts before true, and then
    // orders them by lowercased label.
    val apps = pm.getInstalledApplications(0)
        // The app itself is never offered for split tunneling
        .filterNot { it.packageName == RuAppsSplitTunneling.APP_PACKAGE || it.packageName == RuAppsSplitTunneling.APP_PACKAGE_V2 }
        .map { info ->
            val isLaunchable = pm.getLaunchIntentForPackage(info.packageName) != null
            // hasLaunchIntent is true only when the package manager returns a launch intent, and
            // isSystem tests the FLAG_SYSTEM bit.
            TunnelAppInfo(
                name = info.loadLabel(pm).toString(),
                packageName = info.packageName,
                isSystem = info.flags and ApplicationInfo.FLAG_SYSTEM != 0,
                hasLaunchIntent = isLaunchable
            )
        }
        .sortedWith(compareBy({ it.isSystem }, { it.name.lowercase() }))
    val excluded = RuAppsSplitTunneling.getEffectiveExcludedPackages(
        context,
        globalRoutingMode.value
    ).toSet()

    withContext(Dispatchers.Main) {
        installedApps.value = apps
        excludedPackages.value = excluded
        // This is cleared in the same block as the two writes above, so loading ends only once
        // both values are set.
        isLoadingApps.value = false
    }
}
