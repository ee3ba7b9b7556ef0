/*
 * Renders a text button that copies an adb shell command granting this package's ACTIVATE_VPN
 * app-op to the clipboard, confirms with a short toast, and closes the head-unit dialog through
 * its shared visibility flag.
 */
package com.miderio.ucshield.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AdbCommandButton(
    private val context: Context,
    private val showHeadUnitDialog: MutableState<Boolean>
) {
    @Composable
    fun invoke(): Unit {
        // The as? cast gives null when the service is not a ClipboardManager; the copy is then
        // skipped, but the toast still shows and the dialog still closes.
        TextButton(onClick = {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val command =
                    "adb shell cmd appops set com.miderio.ucshield ACTIVATE_VPN allow"
                clipboard?.setPrimaryClip(ClipData.newPlainText("ADB command", command))
                Toast.makeText(context, "Команда ADB скопирована", Toast.LENGTH_SHORT).show()
                showHeadUnitDialog.value = false
            }, content = ComposableSingletonsDashboardScreenKt.copyAdbCommandLabel)
    }
}
