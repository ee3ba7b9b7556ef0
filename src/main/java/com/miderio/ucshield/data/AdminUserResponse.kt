/*
 * Wraps an admin user lookup reply: a required status, with the user card, message and error each
 * nullable.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class AdminUserResponse(
    @SerializedName("status")
    val status: String,

    @SerializedName("user")
    val user: AdminUserCard? = null,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("error")
    val error: String? = null
)
