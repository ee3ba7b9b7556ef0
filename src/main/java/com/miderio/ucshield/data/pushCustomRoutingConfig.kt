/*
 * Reads the custom split-tunneling routing data, packs it into a request and saves it to the cloud
 * with the given token.
 */
package com.miderio.ucshield.data

import android.util.Log
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling

suspend fun SyncRepository.pushCustomRoutingConfig(token: String) {
    try {
        val data = RuAppsSplitTunneling.getCustomRoutingData()
        // A null base mode falls back to SMART_RU; every other field is copied as read.
        val request = RoutingConfigRequest(
            data.baseMode ?: "SMART_RU",
            data.excludedApps,
            data.includedApps,
            data.directDomains,
            data.appsWhitelist,
            data.sitesWhitelist,
        )
        // executeWithFailover supplies the ApiService s that the save runs against.
        executeWithFailover { s -> saveRoutingConfigRequest(s, token, request) }
        Log.d("SyncRepository", "Saved custom routing config to cloud")
    } catch (e: Exception) {
        Log.w("SyncRepository", "Failed to save custom routing to cloud: ${e.message}")
    }
}
