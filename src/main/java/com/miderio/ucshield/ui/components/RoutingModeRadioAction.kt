package com.miderio.ucshield.ui.components

import androidx.compose.runtime.State

import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.TunnelStatus

/**
 * Tap on the radio button of a routing-mode row: does what a tap on the row does.
 */
internal class RoutingModeRadioAction(
    private val mode: RoutingMode,
    private val tunnelStatus: State<TunnelStatus>,
) : () -> Unit {
    override fun invoke() = RoutingModeClickAction(mode, tunnelStatus).invoke()
}
