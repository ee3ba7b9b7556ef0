/*
 * Looks up a user by the query string, with the token sent as "Bearer <token>".
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.fetchAdminUser(token: String, query: String): AdminUserResponse =
    getAdminUser("Bearer $token", query)
