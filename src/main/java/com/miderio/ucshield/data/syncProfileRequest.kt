/*
 * Syncs the profile, sending the Bearer token with this repository's deviceId and deviceName.
 */
package com.miderio.ucshield.data

suspend fun SyncRepository.syncProfileRequest(service: ApiService, token: String): SyncResponse {
    return service.sync("Bearer $token", deviceId, deviceName)
}
