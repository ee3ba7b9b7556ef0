/*
 * Wraps both nullable ids into one close request and sends it; no token is passed here.
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.adminCloseTicketResponse(
    ticketId: Long?,
    targetUserId: Long?
): AdminTicketCloseResponse {
    return this.adminTicketClose(AdminTicketCloseRequest(ticketId, targetUserId))
}
