/*
 * Loads the admin ticket list, passing the token as "Bearer <token>".
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.fetchAdminTickets(token: String): AdminTicketsListResponse =
    getAdminTickets("Bearer $token")
