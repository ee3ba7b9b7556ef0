/*
 * Describes one user as the admin user lookup returns it: Gson fills each property from the
 * snake_case JSON key in its annotation, and AdminUserResponse carries it in its user field.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

/**
 * Only userId has no default; username, first name, IP address and public key may all be null.
 */
data class AdminUserCard(
    @SerializedName("user_id")
    val userId: Long,

    @SerializedName("username")
    val username: String? = null,

    @SerializedName("first_name")
    val firstName: String? = null,

    @SerializedName("balance")
    val balance: Double = 0.0,

    @SerializedName("days_left")
    val daysLeft: Long = 0,

    @SerializedName("sub_end")
    val subEnd: Long = 0,

    @SerializedName("auto_renew")
    val autoRenew: Boolean = true,

    @SerializedName("auto_renew_days")
    val autoRenewDays: Int = 30,

    @SerializedName("auto_renew_locked_price")
    val autoRenewLockedPrice: Double = 0.0,

    @SerializedName("is_banned")
    val isBanned: Boolean = false,

    @SerializedName("ip_address")
    val ipAddress: String? = null,

    @SerializedName("pub_key")
    val pubKey: String? = null
)
