/*
 * Closes the rules menu, exports the rules as JSON and opens the system share chooser with that
 * text. Any failure is shown as a short toast.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.miderio.ucshield.tunnel.RuAppsSplitTunneling

internal class ShareRulesAction(
    private val context: Context,
    private val showRulesMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The menu closes before the try block, so it closes even when the export or share fails.
        showRulesMenu.value = false
        try {
            val json = RuAppsSplitTunneling.exportRulesJson()
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/json"
                putExtra(Intent.EXTRA_SUBJECT, "uc-shield-rules.json")
                putExtra(Intent.EXTRA_TITLE, "uc-shield-rules.json")
                // The JSON travels as plain text in the intent; the file name appears only in the
                // subject and title.
                putExtra(Intent.EXTRA_TEXT, json)
            }
            context.startActivity(Intent.createChooser(shareIntent, "Поделиться конфигом правил"))
        } catch (e: Exception) {
            // This catches errors from both the export and startActivity, for example when no app
            // can take the share.
            Toast.makeText(context, "Ошибка экспорта: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
