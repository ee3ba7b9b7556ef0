/*
 * Packs the server id, action and description into one request and sends it with the
 * Bearer-prefixed token.
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.executeAdminServerActionResponse(
    token: String,
    serverId: String,
    action: String,
    description: String
): AdminServerActionResponse {
    return this.adminServerAction(
        "Bearer $token",
        AdminServerActionRequest(serverId, action, description)
    )
}
