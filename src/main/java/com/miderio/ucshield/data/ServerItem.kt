/*
 * Describes one server read from snake_case JSON keys via Gson.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

/**
 * Split-config strings default to empty and the remaining optional fields to null when a Kotlin
 * caller omits them.
 */
data class ServerItem(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("config_split_on") val configSplitOn: String = "",
    @SerializedName("config_split_off") val configSplitOff: String = "",
    @SerializedName("target_host") val targetHost: String? = null,
    @SerializedName("target_port") val targetPort: Int? = null,
    @SerializedName("ssh_port") val sshPort: Int? = null,
    @SerializedName("country_code") val countryCode: String? = null
)
