/*
 * Request body for registering a server by host and SSH login, plus a display name and AWG port.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class AdminServerAddRequest(
    @SerializedName("host") val host: String,
    @SerializedName("ssh_port") val sshPort: Int = 22,
    @SerializedName("ssh_user") val sshUser: String = "root",
    @SerializedName("ssh_password") val sshPassword: String,
    @SerializedName("awg_port") val awgPort: Int = 41031,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String = ""
)
