package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

// Closes the add-server dialog unless a deployment is still running
internal class AddServerDialogDismissAction(
    private val isDeployingServer: MutableState<Boolean>,
    private val showAddServerDialog: MutableState<Boolean>
) : Function0<Unit> {
    /**
     * While a deployment is running, the dismiss request is ignored and the dialog stays open.
     */
    override fun invoke() {
        if (!isDeployingServer.value) {
            showAddServerDialog.value = false
        }
    }
}
