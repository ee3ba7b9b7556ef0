package com.miderio.ucshield.ui.components

import android.content.Context

import androidx.compose.runtime.MutableState

/**
 * Закрывает fallback-диалог с инструкцией по добавлению плитки
 * и дополнительно вызывает [expandStatusBar].
 * Init-params:
 * - context: Context — для expandStatusBar
 * - showQsTileHelpDialog: MutableState<Boolean> — состояние видимости диалога
 */
internal class CloseQsTileHelp(
    private val context: Context,
    private val showQsTileHelpDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared first, so the dialog stays hidden even if expandStatusBar throws.
        showQsTileHelpDialog.value = false
        expandStatusBar(context)
    }
}
