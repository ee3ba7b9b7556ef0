package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

/**
 * A null message or image URL is left out of the JSON.
 */
data class SupportSendRequest(
    @SerializedName("message") val message: String?,
    @SerializedName("image_url") val imageUrl: String? = null,
    @SerializedName("ticket_id") val ticketId: Long? = null,
    @SerializedName("device_id") val deviceId: String? = null
)
