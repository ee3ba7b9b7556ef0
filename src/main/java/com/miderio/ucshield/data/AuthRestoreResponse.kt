/*
 * Reply to an auth restore call; Gson maps JSON keys like user_id onto fields, and only status has
 * no default.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class AuthRestoreResponse(
    @SerializedName("status") val status: String,
    @SerializedName("restored") val restored: Boolean = false,
    @SerializedName("token") val token: String? = null,
    @SerializedName("user_id") val userId: Long? = null,
    @SerializedName("message") val message: String? = null
)
