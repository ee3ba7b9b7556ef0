/*
 * Stand-in for the VPN driver library org.amnezia.awg: the byte counters of one tunnel.
 */
package org.amnezia.awg.backend

class Statistics(private val rx: Long, private val tx: Long) {
    fun totalRx(): Long = rx
    fun totalTx(): Long = tx
}
