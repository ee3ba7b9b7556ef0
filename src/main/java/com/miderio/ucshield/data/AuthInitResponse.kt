/*
 * Holds the sign-in start reply (status, optional state and tg_url); the extension just forwards
 * refId to authInit.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class AuthInitResponse(
    @SerializedName("status")
    val status: String,

    @SerializedName("state")
    val state: String?,

    @SerializedName("tg_url")
    val tgUrl: String?
)

internal suspend fun ApiService.authInitResponse(refId: Long?): AuthInitResponse {
    return this.authInit(refId)
}
