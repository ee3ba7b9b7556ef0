/*
 * Result of an admin ticket reply: a status with optional message or error text.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class AdminTicketReplyResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String? = null,
    @SerializedName("error") val error: String? = null
)
