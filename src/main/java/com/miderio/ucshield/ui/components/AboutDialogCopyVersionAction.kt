/*
 * Copies the shown version string to the system clipboard under a fixed label and confirms with a
 * short toast. If the clipboard service is not a ClipboardManager, the copy is skipped but the
 * toast still appears.
 */
package com.miderio.ucshield.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

internal class AboutDialogCopyVersionAction(
    private val context: Context,
    private val fullVersionDisplay: String,
) : () -> Unit {
    override fun invoke() {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.setPrimaryClip(
            ClipData.newPlainText("UC SHIELD Version", fullVersionDisplay),
        )
        Toast.makeText(
            context,
            "Версия скопирована: $fullVersionDisplay",
            Toast.LENGTH_SHORT,
        ).show()
    }
}
