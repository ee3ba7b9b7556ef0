/*
 * Requests a temporary VPN from the given service for this repository's deviceId.
 */
package com.miderio.ucshield.data

suspend fun SyncRepository.requestTempVpn(service: ApiService): TempVpnResponse {
    return service.getTempVpn(TempVpnRequest(deviceId))
}
