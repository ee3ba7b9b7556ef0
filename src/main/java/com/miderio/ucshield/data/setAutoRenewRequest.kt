/*
 * Sets auto-renew to enabled through the given service, with the token sent as Bearer.
 */
package com.miderio.ucshield.data

suspend fun SyncRepository.setAutoRenewRequest(service: ApiService, token: String, enabled: Boolean): AutoRenewResponse {
    return service.setAutoRenew("Bearer $token", AutoRenewRequest(enabled))
}
