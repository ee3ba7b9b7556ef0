/*
 * Supplies a callback that does nothing when called, for slots requiring a function.
 */
package com.miderio.ucshield.ui.screens

// No-op callback.
internal object TempTunnelReadyNoOp : () -> Unit {
    override fun invoke() {}
}
