/*
 * Request body giving how many days to pay for and the payment method.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class PayRequest(
    @SerializedName("days") val days: Int,
    @SerializedName("method") val method: String
)
