/*
 * Click handler that hides the head-unit dialog by setting its shared visibility flag to false.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class HideHeadUnitDialog(private val showHeadUnitDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke(): Unit {
        showHeadUnitDialog.value = false
    }
}
