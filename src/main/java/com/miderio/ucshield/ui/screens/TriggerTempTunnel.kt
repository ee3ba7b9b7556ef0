package com.miderio.ucshield.ui.screens

// No-op callback.
private object TriggerTempTunnel : () -> Unit {
    /**
     * Does nothing, so calling it any number of times is harmless.
     */
    override fun invoke() {}
}
