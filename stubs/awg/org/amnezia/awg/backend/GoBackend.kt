/*
 * Stand-in for the VPN driver library org.amnezia.awg (no registry serves it), written from the
 * app's callers. It keeps each tunnel's state, config and byte counters; no interface is created
 * and no packet moves, so the counters stay at zero. The VPN consent is the app's to ask for, and
 * listed applications are not checked against the installed ones.
 */
package org.amnezia.awg.backend

import android.content.Context
import org.amnezia.awg.config.Config

class GoBackend(@Suppress("unused") context: Context) : Backend {
    private val states = HashMap<String, Tunnel.State>()
    private val configs = HashMap<String, Config>()
    private val counters = HashMap<String, Statistics>()

    @Synchronized
    override fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State {
        val name = tunnel.getName()
        require(NAME.matches(name)) { "Invalid tunnel name: $name" }
        val current = states[name] ?: Tunnel.State.DOWN
        val target = if (state == Tunnel.State.TOGGLE) {
            if (current == Tunnel.State.UP) Tunnel.State.DOWN else Tunnel.State.UP
        } else state
        if (target == Tunnel.State.UP) {
            val cfg = config ?: configs[name] ?: throw IllegalArgumentException("No config for tunnel $name")
            configs[name] = cfg
            counters[name] = Statistics(0, 0)
        } else if (current == Tunnel.State.DOWN) {
            return current
        }
        states[name] = target
        tunnel.onStateChange(target)
        return target
    }

    @Synchronized
    override fun getStatistics(tunnel: Tunnel): Statistics = counters[tunnel.getName()] ?: Statistics(0, 0)

    private companion object {
        val NAME = Regex("[a-zA-Z0-9_=+.-]{1,15}")
    }
}
