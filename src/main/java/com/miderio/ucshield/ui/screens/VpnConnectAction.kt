/*
 * Handles the connect button. It chooses a server, checks Android VPN consent, then passes the
 * server to UcTunnelManager.toggleConnection. A non-null intent from VpnService.prepare means
 * consent is missing, so that intent goes to the caller's launcher and nothing connects here.
 */
package com.miderio.ucshield.ui.screens

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.widget.Toast

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

import com.miderio.ucshield.data.ServerItem
import com.miderio.ucshield.tunnel.ServerPingChecker
import com.miderio.ucshield.tunnel.UcTunnelManager

internal class VpnConnectAction(
    private val isAutoBest: Boolean,
    private val servers: List<ServerItem>,
    private val activeServer: ServerItem?,
    private val context: Context,
    private val vpnPermissionLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val showHeadUnitDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Если режим "Самый быстрый", определяем лучший сервер
        val actualServerToConnect = if (isAutoBest) {
            // With an empty list both calls yield null, which leads to the toast branch.
            ServerPingChecker.getBestServer(servers) ?: servers.firstOrNull()
        } else {
            activeServer
        }

        if (actualServerToConnect != null) {
            // An exception from prepare, toggleConnection or launching the intent raises the
            // head-unit dialog flag instead of propagating.
            try {
                val vpnIntent = VpnService.prepare(context)
                // A null intent means consent is already granted.
                if (vpnIntent != null) {
                    try {
                        vpnPermissionLauncher.launch(vpnIntent)
                    } catch (e: Exception) {
                        showHeadUnitDialog.value = true
                    }
                } else {
                    UcTunnelManager.toggleConnection(actualServerToConnect)
                }
            } catch (e: Exception) {
                showHeadUnitDialog.value = true
            }
        } else {
            Toast.makeText(context, "Сервер не выбран или список пуст", Toast.LENGTH_SHORT).show()
        }
    }
}
