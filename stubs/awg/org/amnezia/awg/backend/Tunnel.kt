/*
 * Stand-in for the VPN driver library org.amnezia.awg (no registry serves it), written from the
 * app's callers: the tunnel the app hands to the backend, known by its name.
 */
package org.amnezia.awg.backend

interface Tunnel {
    /** The interface name: 1 to 15 of [a-zA-Z0-9_=+.-]. */
    fun getName(): String

    /** Called by the backend after the tunnel has changed state. */
    fun onStateChange(newState: State)

    enum class State { DOWN, TOGGLE, UP }
}
