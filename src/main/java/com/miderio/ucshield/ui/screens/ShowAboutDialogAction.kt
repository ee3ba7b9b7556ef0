/*
 * Click handler that raises the flag which shows the About dialog.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowAboutDialogAction(
    private val showAboutDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAboutDialog.value = true
    }
}
