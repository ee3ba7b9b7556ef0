/*
 * Reads a routing-config reply, mapping the JSON status key onto a string.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class RoutingConfigResponse(
    @SerializedName("status") val status: String
)
