/*
 * Adapts a nullable callback into a plain function that does nothing when null.
 */
package com.miderio.ucshield.ui.components

internal class OpenTunnelConfigAction(private val onOpenTunnelConfig: (() -> Unit)?) : Function0<Unit> {

    override operator fun invoke() {
        onOpenTunnelConfig?.invoke()
    }
}
