/*
 * Sends a support log through the given service, returning its response.
 */
package com.miderio.ucshield.data

/* ─── Support Logs ─── */

suspend fun SyncRepository.sendSupportLogRequest(service: ApiService, request: SupportLogRequest): SupportLogResponse {
    return service.sendSupportLog(request)
}
