/*
 * Gson request body for code verification; the device name and platform default to generic Android
 * values when not given.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class VerifyCodeRequest(
    @SerializedName("code")
    val code: String,

    @SerializedName("device_id")
    val deviceId: String,

    @SerializedName("device_name")
    val deviceName: String = "Android Device",

    @SerializedName("platform")
    val platform: String = "Android"
)
