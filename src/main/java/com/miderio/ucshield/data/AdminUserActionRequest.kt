/*
 * Asks for a named action on a target user, with a value of any type or none.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class AdminUserActionRequest(
    @SerializedName("target_user_id") val targetUserId: Long,
    @SerializedName("action") val action: String,
    @SerializedName("value") val value: Any? = null
)
