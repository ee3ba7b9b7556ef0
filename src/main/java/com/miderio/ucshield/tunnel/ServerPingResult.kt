/*
 * Holds one server's probe outcome: ping, reachability and checking flag.
 */
package com.miderio.ucshield.tunnel

data class ServerPingResult(
    val serverId: String,
    val pingMs: Int?,
    val isOnline: Boolean,
    val isChecking: Boolean = false
)
