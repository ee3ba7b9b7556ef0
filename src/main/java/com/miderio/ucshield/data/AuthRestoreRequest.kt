/*
 * Request body for authRestore, sending only the device id as device_id.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class AuthRestoreRequest(
    @SerializedName("device_id")
    val deviceId: String
)
