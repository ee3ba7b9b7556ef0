/*
 * Performs a confirmed logout as a no-argument callback: hides the dialog, dismisses, disconnects
 * the tunnel, then clears auth.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.UcTunnelManager

internal class ConfirmLogoutAction(
    private val onDismiss: () -> Unit,
    private val onLogout: (() -> Unit)?,
    private val showLogoutConfirmDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLogoutConfirmDialog.value = false
        onDismiss()
        UcTunnelManager.disconnect()
        SyncRepository.clearAuth()
        // Runs last, after auth is cleared; skipped when null.
        onLogout?.invoke()
    }
}
