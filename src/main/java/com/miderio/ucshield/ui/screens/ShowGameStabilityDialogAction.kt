/*
 * Click handler that raises the flag which shows the game stability dialog.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowGameStabilityDialogAction(
    private val showGameStabilityDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showGameStabilityDialog.value = true
    }
}
