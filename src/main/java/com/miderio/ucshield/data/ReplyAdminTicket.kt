/*
 * Posts an admin reply built from the target user id and text, with "Bearer <token>".
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.replyAdminTicket(
    token: String,
    targetUserId: Long,
    text: String,
): AdminTicketReplyResponse = adminTicketReply(
    "Bearer $token",
    AdminTicketReplyRequest(targetUserId, text),
)
