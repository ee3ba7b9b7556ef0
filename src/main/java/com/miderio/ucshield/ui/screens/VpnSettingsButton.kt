/*
 * Renders a text button that closes the head-unit dialog and then tries to open the system VPN
 * settings screen, showing a short toast if the launch throws.
 */
package com.miderio.ucshield.ui.screens

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.Toast
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class VpnSettingsButton(
    private val context: Context,
    private val showHeadUnitDialog: MutableState<Boolean>
) {
    @Composable
    fun invoke(): Unit {
        // The dialog flag is cleared before the launch attempt, so the dialog closes even when no
        // settings screen can be opened.
        TextButton(onClick = {
                showHeadUnitDialog.value = false
                try {
                    val intent = Intent(Settings.ACTION_VPN_SETTINGS).apply {
                        // NEW_TASK lets startActivity work from a Context that is not an Activity,
                        // such as an application context, which otherwise throws.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    context.startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(
                        context, 
                        "Настройки VPN не найдены в системе", 
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }, content = ComposableSingletonsDashboardScreenKt.openVpnSettingsLabel)
    }
}
