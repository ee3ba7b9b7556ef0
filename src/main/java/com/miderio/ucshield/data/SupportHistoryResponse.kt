/*
 * Models a support-history reply whose messages list holds SupportMessageItem entries, and whose
 * ticket id and status may be null.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class SupportHistoryResponse(
    @SerializedName("status") val status: String,
    @SerializedName("ticket_id") val ticketId: Long? = null,
    @SerializedName("ticket_status") val ticketStatus: String? = null,
    @SerializedName("messages") val messages: List<SupportMessageItem> = emptyList()
)
