package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

/**
 * sender is "user" for the user's own messages; time is an ISO date-time.
 */
data class SupportMessageItem(
    @SerializedName("sender") val sender: String,
    @SerializedName("text") val text: String,
    @SerializedName("image_url") val imageUrl: String? = null,
    @SerializedName("time") val time: String? = null
)
