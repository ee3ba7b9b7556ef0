/*
 * Holds a version-check reply filled by Gson through the serialized names; every field is
 * nullable, so callers must handle absent keys.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

/**
 * changelog nests a ChangelogDto object, while the other fields are strings or an integer version
 * code.
 */
data class VersionResponse(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("app_version")
    val appVersion: String? = null,
    @SerializedName("latest_app_version")
    val latestAppVersion: String? = null,
    @SerializedName("app_version_code")
    val appVersionCode: Int? = null,
    @SerializedName("apk_url")
    val apkUrl: String? = null,
    @SerializedName("release_date")
    val releaseDate: String? = null,
    @SerializedName("changelog")
    val changelog: ChangelogDto? = null
)
