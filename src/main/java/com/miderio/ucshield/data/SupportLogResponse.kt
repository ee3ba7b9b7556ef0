package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class SupportLogResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String? = null
)
