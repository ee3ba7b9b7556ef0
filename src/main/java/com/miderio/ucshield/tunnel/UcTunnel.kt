package com.miderio.ucshield.tunnel

import android.util.Log
import org.amnezia.awg.backend.Tunnel

/**
 * The app's one tunnel as the backend knows it; the name is the interface name, so it stays within
 * 15 of [a-zA-Z0-9_=+.-]. UcTunnelManager publishes the status itself, so a state change is only
 * logged here.
 */
class UcTunnel : Tunnel {
    override fun getName(): String = "ucshield"

    override fun onStateChange(newState: Tunnel.State) {
        Log.d("UcTunnel", "Tunnel state: $newState")
    }
}
