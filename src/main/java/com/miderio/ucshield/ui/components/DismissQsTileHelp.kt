package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

/**
 * Скрывает диалог без платформенных side-effect'ов:
 * в отличие от [CloseQsTileHelp], не вызывает expandStatusBar.
 */
internal class DismissQsTileHelp(
    private val showQsTileHelpDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // This only clears the flag and leaves the status bar as it is.
        showQsTileHelpDialog.value = false
    }
}
