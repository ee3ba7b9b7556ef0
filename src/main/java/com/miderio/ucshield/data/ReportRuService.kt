/*
 * Sends a prepared report request through unchanged, and takes no token.
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.sendRuServiceReport(req: ReportRuServiceRequest): ReportRuServiceResponse =
    reportRuService(req)
