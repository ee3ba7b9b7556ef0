/*
 * Request body carrying one enabled flag, sent as JSON via Gson.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class AutoRenewRequest(
    @SerializedName("enabled") val enabled: Boolean
)
