/*
 * Request body that names a server by string id, an action string and an optional description.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class AdminServerActionRequest(
    @SerializedName("server_id") val serverId: String,
    @SerializedName("action") val action: String,
    @SerializedName("description") val description: String? = null
)
