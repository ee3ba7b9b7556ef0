/*
 * Listens for boot and own-package-replacement broadcasts and connects UcTunnelManager to a saved
 * server only if the auto-start flag is on, a server exists, and VPN consent already stands.
 */
package com.miderio.ucshield.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.util.Log
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.UcTunnelManager

/**
 * BroadcastReceiver that starts VPN automatically on device boot or app update,
 * when boot auto-start is enabled.
 */
class UcBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action == Intent.ACTION_BOOT_COMPLETED ||
            action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            Log.d(TAG, "Boot or package update received: $action")
            if (SyncRepository.isBootAutoStartEnabled()) {
                val server = SyncRepository.getSelectedServerOrFirst()
                // No selected or first server means a silent return.
                if (server != null) {
                    // VpnService.prepare returns null only when consent was already given; a
                    // receiver has no UI to ask, so it logs and skips.
                    if (VpnService.prepare(context) == null) {
                        Log.i(TAG, "Auto-starting VPN on boot for server: ${server.name}")
                        UcTunnelManager.connect(server)
                    } else {
                        Log.w(TAG, "Cannot auto-start VPN: permission not granted")
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "UcBootReceiver"
    }
}
