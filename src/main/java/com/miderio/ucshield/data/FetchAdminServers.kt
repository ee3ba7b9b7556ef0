/*
 * Fetches the admin server list, passing the token to getAdminServers as "Bearer <token>".
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.fetchAdminServers(token: String): AdminServersListResponse =
    getAdminServers("Bearer $token")
