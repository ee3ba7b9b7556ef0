package com.miderio.ucshield.ui.components

import java.net.InetSocketAddress
import java.net.Socket

/**
 * Returns a single "good" ping value for the TCP RTT poll.
 * A slow or failed first probe is retried once with a shorter timeout.
 */
internal suspend fun pingResult(): Long {
    var v = doProbe(1000)
    // Retry when the first probe took over 700 ms or failed (-1).
    if (v > 700 || v < 0) {
        val w = doProbe(500)
        if (w in 0..150 || w >= 0) {
            // A failed retry (-1) leaves the first result in place.
            v = w
        }
    }
    return v
}

/**
 * Times a TCP connect to port 53, or to the system property ucshield.probe (host:port) when set.
 * Returns elapsed ms, or -1 on any failure or timeout. The socket is closed either way.
 */
private fun doProbe(timeout: Int): Long {
    val probe = System.getProperty("ucshield.probe")
    val host = probe?.substringBeforeLast(':') ?: "1.1.1.1"
    val targetPort = probe?.substringAfterLast(':')?.toInt() ?: 53
    val socket = Socket()
    val start = System.currentTimeMillis()
    return try {
        socket.connect(InetSocketAddress(host, targetPort), timeout)
        val duration = System.currentTimeMillis() - start
        try {
            socket.close()
        } catch (_: Exception) {}
        duration
    } catch (_: Exception) {
        try {
            socket.close()
        } catch (_: Exception) {}
        -1L
    }
}
