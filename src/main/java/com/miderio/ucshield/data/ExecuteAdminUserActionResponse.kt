/*
 * Sends one admin action for a user; value is nullable and untyped, and is passed through exactly
 * as given.
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.executeAdminUserActionResponse(
    token: String,
    targetUserId: Long,
    action: String,
    value: Any?
): AdminUserActionResponse {
    return this.adminUserAction(
        "Bearer $token",
        AdminUserActionRequest(targetUserId, action, value)
    )
}
