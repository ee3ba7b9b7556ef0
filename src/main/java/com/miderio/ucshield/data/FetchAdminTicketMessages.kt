/*
 * Loads the ticket messages for one target user, prefixing the token with "Bearer ".
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.fetchAdminTicketMessages(
    token: String,
    targetUserId: Long,
): AdminTicketMessagesResponse = getAdminTicketMessages("Bearer $token", targetUserId)
