/*
 * Asks the given service to restore a session for the hardware ID.
 */
package com.miderio.ucshield.data

suspend fun SyncRepository.tryRestoreSessionRequest(service: ApiService, hardwareId: String): AuthRestoreResponse {
    return service.authRestore(AuthRestoreRequest(hardwareId))
}
