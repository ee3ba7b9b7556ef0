/*
 * Body for an admin's reply to a user's ticket, where the ticket id and image URL are optional.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class AdminTicketReplyRequest(
    @SerializedName("target_user_id") val targetUserId: Long,
    @SerializedName("text") val text: String,
    @SerializedName("ticket_id") val ticketId: Long? = null,
    @SerializedName("image_url") val imageUrl: String? = null
)
