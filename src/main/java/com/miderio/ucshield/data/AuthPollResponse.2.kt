package com.miderio.ucshield.data

/**
 * Sends only the state string, with no Bearer token attached.
 */
internal suspend fun ApiService.authPollResponse(state: String): AuthPollResponse {
    return this.authPoll(state)
}
