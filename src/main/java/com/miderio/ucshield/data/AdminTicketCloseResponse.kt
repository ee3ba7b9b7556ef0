package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

/**
 * Response to a ticket close request
 */
data class AdminTicketCloseResponse(
    @SerializedName("status")
    val status: String,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("error")
    val error: String? = null
)
