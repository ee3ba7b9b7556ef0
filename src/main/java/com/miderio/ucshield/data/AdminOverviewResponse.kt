/*
 * Holds the admin dashboard summary that Gson maps from snake_case JSON keys: headline counts, a
 * total balance, and nested lists of server status and recent user items.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

/**
 * Every field except status has a default of zero or an empty list in the Kotlin constructor.
 */
data class AdminOverviewResponse(
    @SerializedName("status") val status: String,
    @SerializedName("total_users") val totalUsers: Int = 0,
    @SerializedName("active_subs") val activeSubs: Int = 0,
    @SerializedName("total_balance") val totalBalance: Double = 0.0,
    @SerializedName("open_tickets") val openTickets: Int = 0,
    @SerializedName("servers_status") val serversStatus: List<AdminServerStatusItem> = emptyList(),
    @SerializedName("recent_users") val recentUsers: List<AdminRecentUserItem> = emptyList()
)
