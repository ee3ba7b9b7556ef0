/*
 * Singleton callback that receives the permission result and discards it, whether granted or not.
 */
package com.miderio.ucshield.ui.screens

internal object NotificationPermissionResultHandler : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) = Unit
}
