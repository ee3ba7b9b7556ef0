package com.miderio.ucshield.tunnel

import android.app.Activity
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.util.Log
import com.miderio.ucshield.MainActivity
import com.miderio.ucshield.data.SyncRepository

/**
 * Trampoline Activity that starts the VPN service (or opens the main screen
 * when permission or a server is missing) and finishes immediately.
 *
 * Flow:
 *   Activity calls UcVpnForegroundService.start() → finish() immediately.
 */
class TileVpnTrampolineActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Disable transition animations.
        overridePendingTransition(0, 0)

        try {
            // Non-null means VPN consent is missing; this activity finishes at once, so the
            // consent dialog is left to MainActivity.
            if (VpnService.prepare(this) != null) {
                // User must grant VPN permission.
                // Open the main app screen so the system dialog can appear.
                val intent = Intent(this, MainActivity::class.java).apply {
                    putExtra("auto_toggle_vpn", true)
                    // CLEAR_TOP drops any activities above an existing MainActivity instance.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                             Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                startActivity(intent)
            } else {
                val selectedSrv = SyncRepository.getSelectedServerOrFirst()
                if (selectedSrv != null) {
                    UcVpnForegroundService.start(this)
                } else {
                    // No server to connect to: open the main screen without auto_toggle_vpn.
                    val intent = Intent(this, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                                 Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    startActivity(intent)
                }
            }
        } catch (e: Exception) {
            Log.e("TileTrampoline", "Error during trampoline start", e)
        } finally {
            // Runs even after an exception, so this activity never stays open on screen.
            finish()
            overridePendingTransition(0, 0)
        }
    }
}
