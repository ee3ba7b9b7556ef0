/*
 * Saves a routing config through the given service, with the token prefixed by Bearer.
 */
package com.miderio.ucshield.data

suspend fun SyncRepository.saveRoutingConfigRequest(service: ApiService, token: String, request: RoutingConfigRequest): RoutingConfigResponse {
    return service.saveRoutingConfig("Bearer $token", request)
}
