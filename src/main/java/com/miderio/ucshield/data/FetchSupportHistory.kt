/*
 * Passes authHeader and the device id through as given, adding no "Bearer " prefix.
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.fetchSupportHistory(
    authHeader: String,
    deviceId: String,
): SupportHistoryResponse {
    return getSupportHistory(authHeader, deviceId)
}
