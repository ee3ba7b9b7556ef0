/*
 * Gson-mapped body for a device-limit error listing DeviceItem entries; every field has a default,
 * so missing keys fall back to those values.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class DeviceLimitErrorResponse(
    @SerializedName("status") val status: String? = "error",
    @SerializedName("error_code") val errorCode: String? = "DEVICE_LIMIT_REACHED",
    @SerializedName("message") val message: String? = null,
    @SerializedName("devices") val devices: List<DeviceItem> = emptyList(),
    @SerializedName("max_devices") val maxDevices: Int = 5
)
