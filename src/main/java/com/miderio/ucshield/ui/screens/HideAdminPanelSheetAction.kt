/*
 * A callback that hides the admin panel sheet by setting the shared visibility flag to false.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class HideAdminPanelSheetAction(
    private val showAdminPanelSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAdminPanelSheet.value = false
    }
}
