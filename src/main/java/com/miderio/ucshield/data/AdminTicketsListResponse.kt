/*
 * Lists support tickets for an admin, with an empty list when none are supplied.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class AdminTicketsListResponse(
    @SerializedName("status") val status: String,
    @SerializedName("tickets") val tickets: List<AdminTicketItem> = emptyList()
)
