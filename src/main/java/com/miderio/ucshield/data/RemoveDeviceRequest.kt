/*
 * Request body naming, by device_id, the device to remove.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class RemoveDeviceRequest(
    @SerializedName("device_id")
    val deviceId: String
)
