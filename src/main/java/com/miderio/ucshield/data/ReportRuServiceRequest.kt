/*
 * Report payload; it has no SerializedName annotations, so JSON keys match the property names.
 */
package com.miderio.ucshield.data

data class ReportRuServiceRequest(
    val item: String,
    val type: String,
    val platform: String
)
