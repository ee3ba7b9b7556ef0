/*
 * Routing settings mapped by Gson: a base mode, apps to exclude or include, direct domains, and
 * two whitelist flags.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

/**
 * A no-argument call gives SMART_RU, empty lists and both flags false.
 */
data class CustomRoutingData(
    @SerializedName("base_mode")
    val baseMode: String? = "SMART_RU",
    @SerializedName("excluded_apps")
    val excludedApps: List<String> = emptyList(),
    @SerializedName("included_apps")
    val includedApps: List<String> = emptyList(),
    @SerializedName("direct_domains")
    val directDomains: List<String> = emptyList(),
    @SerializedName("apps_whitelist")
    val appsWhitelist: Boolean? = false,
    @SerializedName("sites_whitelist")
    val sitesWhitelist: Boolean? = false
)
