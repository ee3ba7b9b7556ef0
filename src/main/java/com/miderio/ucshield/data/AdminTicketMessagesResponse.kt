/*
 * Carries an admin's view of one user's support ticket; if these fields are not supplied, the
 * ticket id stays null, status reads closed and the messages are empty.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class AdminTicketMessagesResponse(
    @SerializedName("status") val status: String,
    @SerializedName("target_user_id") val targetUserId: Long,
    @SerializedName("ticket_id") val ticketId: Long? = null,
    @SerializedName("ticket_status") val ticketStatus: String = "closed",
    @SerializedName("messages") val messages: List<SupportMessageItem> = emptyList()
)
