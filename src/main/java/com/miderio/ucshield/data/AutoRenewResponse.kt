/*
 * Reply to an auto-renew change; auto_renew is null when the key is absent.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class AutoRenewResponse(
    @SerializedName("status") val status: String,
    @SerializedName("auto_renew") val autoRenew: Boolean? = null
)
