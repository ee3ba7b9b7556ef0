/*
 * Gson-mapped payment result where only status is required; the balance flag, payment URL and
 * price fields are optional, defaulting to false or null.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class PayResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String? = null,
    @SerializedName("paid_from_balance") val paidFromBalance: Boolean = false,
    @SerializedName("payment_url") val paymentUrl: String? = null,
    @SerializedName("price") val price: Double? = null,
    @SerializedName("payment_amount") val paymentAmount: Double? = null
)
