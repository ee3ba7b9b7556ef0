/*
 * Reply to a server action: a required status string, with message, error and is_active all
 * optional.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class AdminServerActionResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("is_active") val isActive: Boolean? = null
)
