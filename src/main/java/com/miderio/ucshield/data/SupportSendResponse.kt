package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class SupportSendResponse(
    @SerializedName("status") val status: String,
    @SerializedName("ticket_id") val ticketId: Long? = null,
    @SerializedName("message") val message: String? = null
)
