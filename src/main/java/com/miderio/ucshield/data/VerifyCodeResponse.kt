/*
 * Holds the JSON reply to a code check, filled by Gson through the serialized names; only status
 * is non-null in Kotlin.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

/**
 * Keys like user_id differ from property names, so each property needs its SerializedName.
 */
data class VerifyCodeResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("user_id")
    val userId: Long? = null,
    @SerializedName("has_subscription")
    val hasSubscription: Boolean? = null,
    @SerializedName("subscription_end")
    val subscriptionEnd: Long? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("error")
    val error: String? = null
)
