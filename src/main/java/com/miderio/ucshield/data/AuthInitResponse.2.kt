package com.miderio.ucshield.data

/**
 * The ID may be null and is forwarded as is; no token is sent.
 */
internal suspend fun ApiService.authInitResponse(refId: Long?): AuthInitResponse {
    return this.authInit(refId)
}
