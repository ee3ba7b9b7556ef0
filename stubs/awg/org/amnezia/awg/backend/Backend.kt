/*
 * Stand-in for the VPN driver library org.amnezia.awg: what a tunnel backend offers the app.
 */
package org.amnezia.awg.backend

import org.amnezia.awg.config.Config

interface Backend {
    /** Brings [tunnel] to [state] (TOGGLE flips it) with [config], needed for UP; returns the new state. */
    fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State

    fun getStatistics(tunnel: Tunnel): Statistics
}
