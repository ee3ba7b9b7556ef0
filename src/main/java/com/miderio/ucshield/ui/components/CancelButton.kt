/*
 * Renders the cancel button of the add-server dialog. It sets the dialog flag to false through a
 * lambda that is remembered once, and it is disabled while the deploying flag is set.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun CancelButton(
	showAddServerDialogState: MutableState<Boolean>,
	isDeployingServerState: MutableState<Boolean>
) {
	TextButton(
		onClick = remember { { setShowAddServerDialog(showAddServerDialogState, false) } },
		enabled = !getIsDeployingServer(isDeployingServerState),
		content = ComposableSingletonsAdminPanelSheetKt.cancelLabel
	)
}
