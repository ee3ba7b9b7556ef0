/*
 * Gson model of one tariff option: days, label and price, with an optional old price and discount
 * text.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class TariffItem(
    @SerializedName("days")
    val days: Int,

    @SerializedName("label")
    val label: String,

    @SerializedName("price")
    val price: Double,

    @SerializedName("old_price")
    val oldPrice: Double? = null,

    @SerializedName("discount")
    val discount: String? = null
)
