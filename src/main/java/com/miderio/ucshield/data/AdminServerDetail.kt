/*
 * Describes one server as the admin API reports it, mapping snake_case JSON keys to Kotlin
 * properties through Gson's SerializedName.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

/**
 * A missing ping is null rather than zero, and serverId is computed from id on each read rather
 * than stored.
 */
data class AdminServerDetail(
    @SerializedName("id")
    val id: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("host")
    val host: String,

    @SerializedName("ssh_port")
    val sshPort: Int = 22,

    @SerializedName("awg_port")
    val awgPort: Int = 41031,

    @SerializedName("is_active")
    val isActive: Boolean = true,

    @SerializedName("description")
    val description: String = "",

    @SerializedName("ping_ms")
    val pingMs: Int? = null,

    @SerializedName("active_peers")
    val activePeers: Int = 0
) {
    /** Alias for id */
    val serverId: String get() = id
}
