/*
 * Reply to a device removal: a required status, with message and device_id null when absent.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class RemoveDeviceResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String? = null,
    @SerializedName("device_id") val deviceId: String? = null
)
