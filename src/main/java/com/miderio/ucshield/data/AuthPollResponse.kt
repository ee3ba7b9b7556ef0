/*
 * Holds a sign-in poll reply, whose token and userId default to null; the extension forwards state
 * straight to authPoll.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class AuthPollResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("user_id")
    val userId: Long? = null
)

internal suspend fun ApiService.authPollResponse(state: String): AuthPollResponse {
    return this.authPoll(state)
}
