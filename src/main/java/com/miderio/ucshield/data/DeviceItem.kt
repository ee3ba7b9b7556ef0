/*
 * One device record mapped by Gson: required device_id, optional name, IP and platform, sync and
 * creation times defaulting to 0, and an is_current flag.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class DeviceItem(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_name") val deviceName: String? = null,
    @SerializedName("ip_address") val ipAddress: String? = null,
    @SerializedName("platform") val platform: String? = "android_app",
    @SerializedName("last_sync_at") val lastSyncAt: Long = 0,
    @SerializedName("created_at") val createdAt: Long = 0,
    @SerializedName("is_current") val isCurrent: Boolean = false
)
