package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

// ─── Admin Ticket Models ──────────────────────────────────────────────────────

/**
 * Ticket item in the admin ticket list
 */
data class AdminTicketItem(
    @SerializedName("id")
    val id: Long,

    @SerializedName("user_id")
    val userId: Long,

    @SerializedName("status")
    val status: String,

    @SerializedName("unread")
    val unread: Int = 0,

    @SerializedName("last_msg")
    val lastMsg: String? = null,

    @SerializedName("time")
    val time: String? = null,

    @SerializedName("first_name")
    val firstName: String? = null,

    @SerializedName("username")
    val username: String? = null
)
