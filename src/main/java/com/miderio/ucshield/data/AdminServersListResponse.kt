package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

/**
 * Response with the admin server list
 */
data class AdminServersListResponse(
    @SerializedName("status")
    val status: String,

    @SerializedName("servers")
    val servers: List<AdminServerDetail> = emptyList(),

    @SerializedName("total")
    val total: Int = 0,

    @SerializedName("active_count")
    val activeCount: Int = 0,

    @SerializedName("error")
    val error: String? = null
)
