/*
 * Click handler that opens the admin panel sheet by setting its shared visibility flag to true.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowAdminPanelSheet(private val showAdminPanelSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke(): Unit {
        showAdminPanelSheet.value = true
    }
}
