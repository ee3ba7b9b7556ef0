/*
 * Fetches the admin overview, passing the token with a Bearer prefix.
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.getAdminOverviewResponse(
    token: String
): AdminOverviewResponse {
    return this.getAdminOverview("Bearer $token")
}
