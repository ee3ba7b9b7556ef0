/*
 * Fetches the app version with no token, calling the same endpoint as checkLatestVersionResponse.
 */
package com.miderio.ucshield.data

internal suspend fun ApiService.checkVersionNoAuthResponse(): VersionResponse {
    return this.getAppVersion()
}
