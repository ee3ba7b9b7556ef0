/*
 * Holds one app's display name, package name, system flag and launch-intent flag.
 */
package com.miderio.ucshield.ui.components

data class TunnelAppInfo(
    val name: String,
    val packageName: String,
    val isSystem: Boolean,
    val hasLaunchIntent: Boolean = true
)
