/*
 * Gson model of a trial reply: a required status plus an optional message.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class TrialResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("message")
    val message: String? = null
)
