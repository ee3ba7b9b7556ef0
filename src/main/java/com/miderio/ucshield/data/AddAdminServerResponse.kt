/*
 * Forwards an admin server-add request unchanged, passing the token with a Bearer prefix.
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.addAdminServerResponse(
    token: String,
    request: AdminServerAddRequest
): AdminServerActionResponse {
    return this.addAdminServer("Bearer $token", request)
}
