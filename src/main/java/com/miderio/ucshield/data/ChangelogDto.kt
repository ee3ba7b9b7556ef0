/*
 * Changelog entry with an optional subtitle and lists of new, improved and fixed items, each null
 * when absent.
 */
package com.miderio.ucshield.data

import com.google.gson.annotations.SerializedName

data class ChangelogDto(
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("new") val new: List<String>? = null,
    @SerializedName("improved") val improved: List<String>? = null,
    @SerializedName("fixed") val fixed: List<String>? = null,
)
