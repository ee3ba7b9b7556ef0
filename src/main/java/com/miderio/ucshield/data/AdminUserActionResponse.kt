/*
 * Result of an admin user action: a status, optional message or error text, and an optional card
 * for the user.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class AdminUserActionResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("user") val user: AdminUserCard? = null
)
