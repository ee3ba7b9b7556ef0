/*
 * Carries a routing setup whose Gson JSON keys come from each field's SerializedName annotation.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

/**
 * Whitelist flags default to false when omitted from the constructor, but may still be null.
 */
data class RoutingConfigRequest(
    @SerializedName("base_mode") val baseMode: String,
    @SerializedName("excluded_apps") val excludedApps: List<String>,
    @SerializedName("included_apps") val includedApps: List<String>,
    @SerializedName("direct_domains") val directDomains: List<String>,
    @SerializedName("apps_whitelist") val appsWhitelist: Boolean? = false,
    @SerializedName("sites_whitelist") val sitesWhitelist: Boolean? = false
)
