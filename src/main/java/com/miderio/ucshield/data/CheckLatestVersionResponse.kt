/*
 * Fetches the app version record without a token, using the same call as
 * checkVersionNoAuthResponse.
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.checkLatestVersionResponse(): VersionResponse {
    return this.getAppVersion()
}
