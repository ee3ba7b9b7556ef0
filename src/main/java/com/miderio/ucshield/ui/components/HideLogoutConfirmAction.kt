/*
 * Callback that hides the logout confirmation dialog by clearing its state flag, without logging
 * out.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class HideLogoutConfirmAction(
    private val showLogoutConfirmDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLogoutConfirmDialog.value = false
    }
}
