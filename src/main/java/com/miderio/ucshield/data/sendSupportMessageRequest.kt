/*
 * Sends a support message; unlike the token helpers here, authHeader is passed on as given,
 * without adding Bearer.
 */
package com.miderio.ucshield.data

suspend fun SyncRepository.sendSupportMessageRequest(service: ApiService, authHeader: String, deviceId: String, message: String, imageUrl: String?, ticketId: Long?): SupportSendResponse {
    return service.sendSupportMessage(authHeader, deviceId, SupportSendRequest(message, imageUrl, ticketId))
}
