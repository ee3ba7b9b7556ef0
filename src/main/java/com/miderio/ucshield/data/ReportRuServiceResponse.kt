/*
 * Report reply; message and inserted stay null when the server omits them.
 */
package com.miderio.ucshield.data

data class ReportRuServiceResponse(
    val status: String,
    val message: String? = null,
    val inserted: Boolean? = null
)
