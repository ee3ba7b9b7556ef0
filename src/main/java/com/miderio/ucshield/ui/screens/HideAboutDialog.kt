/*
 * Click handler that closes the About dialog by setting its shared visibility flag to false.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class HideAboutDialog(private val showAboutDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke(): Unit {
        showAboutDialog.value = false
    }
}
