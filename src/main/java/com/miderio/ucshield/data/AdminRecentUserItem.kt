/*
 * Describes one recent user row in the admin overview, with account balance, remaining days and
 * ban state.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

/**
 * Only userId is required, and username, firstName and createdAt may be null.
 */
data class AdminRecentUserItem(
    @SerializedName("user_id") val userId: Long,
    @SerializedName("username") val username: String? = null,
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("balance") val balance: Double = 0.0,
    @SerializedName("days_left") val daysLeft: Long = 0,
    @SerializedName("is_banned") val isBanned: Boolean = false,
    @SerializedName("created_at") val createdAt: String? = null
)
