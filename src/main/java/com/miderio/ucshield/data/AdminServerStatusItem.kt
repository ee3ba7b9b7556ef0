package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

/**
 * Individual server status item.
 * Ping is a String, NOT Int
 */
data class AdminServerStatusItem(
    @SerializedName("id")
    val id: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("host")
    val host: String,

    @SerializedName("is_active")
    val isActive: Boolean,

    @SerializedName("ping")
    val ping: String? = "online",  // String ping

    @SerializedName("active_peers")
    val activePeers: Int = 0
)
