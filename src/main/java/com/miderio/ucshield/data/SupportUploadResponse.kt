package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class SupportUploadResponse(
    @SerializedName("status") val status: String,
    @SerializedName("image_url") val imageUrl: String? = null,
    @SerializedName("error") val error: String? = null
)
