/*
 * Gson model of the temporary VPN reply: a status, an expiry, a server name, a config string and
 * an error message.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class TempVpnResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("expires_in")
    val expiresIn: Int? = 120,
    @SerializedName("server_name")
    val serverName: String? = null,
    @SerializedName("wg_config")
    val wgConfig: String? = null,
    @SerializedName("error")
    val error: String? = null
)
