package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class SupportLogRequest(
    @SerializedName("user_id") val userId: Long?,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("routing_mode") val routingMode: String,
    @SerializedName("node_name") val nodeName: String,
    @SerializedName("node_ping_ms") val nodePingMs: Int?,
    @SerializedName("direct_domains") val directDomains: String,
    @SerializedName("diag_reason") val diagReason: String
)
