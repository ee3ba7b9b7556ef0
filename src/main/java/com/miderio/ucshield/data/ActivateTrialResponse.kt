/*
 * Calls the trial-activation endpoint, adding the Bearer prefix to the raw token.
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.activateTrialResponse(token: String): TrialResponse {
    return this.activateTrial("Bearer $token")
}
