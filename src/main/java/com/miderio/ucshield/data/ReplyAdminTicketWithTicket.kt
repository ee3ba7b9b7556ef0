/*
 * Posts an admin reply like the plain form, but also passes a ticket id and image url, either of
 * which may be null.
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.replyAdminTicketWithTicket(
    token: String,
    targetUserId: Long,
    text: String,
    ticketId: Long?,
    imageUrl: String?,
): AdminTicketReplyResponse = adminTicketReply(
    "Bearer $token",
    AdminTicketReplyRequest(
        targetUserId,
        text,
        ticketId,
        imageUrl,
    ),
)
