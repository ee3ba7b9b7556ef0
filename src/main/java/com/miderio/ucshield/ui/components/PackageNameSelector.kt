/*
 * Maps an app to its package name; the override narrows the declared Any result to String.
 */
package com.miderio.ucshield.ui.components

internal object PackageNameSelector : (TunnelAppInfo) -> Any {
    override operator fun invoke(it: TunnelAppInfo): String = it.packageName
}
