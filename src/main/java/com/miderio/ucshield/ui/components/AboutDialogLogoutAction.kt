/*
 * Only raises the logout confirmation flag; the logout itself is not performed here.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class AboutDialogLogoutAction(
    private val showLogoutConfirmDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLogoutConfirmDialog.value = true
    }
}
