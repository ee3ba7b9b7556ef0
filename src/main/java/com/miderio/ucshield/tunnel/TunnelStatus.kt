/*
 * Lists the four connection states that a tunnel can report.
 */
package com.miderio.ucshield.tunnel

/** Состояние туннеля */
enum class TunnelStatus {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    ERROR
}
