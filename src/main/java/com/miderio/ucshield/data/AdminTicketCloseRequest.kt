package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

/**
 * Request to close a ticket: accepts either ticket_id or target_user_id
 */
data class AdminTicketCloseRequest(
    @SerializedName("ticket_id")
    val ticketId: Long? = null,

    @SerializedName("target_user_id")
    val targetUserId: Long? = null
)
