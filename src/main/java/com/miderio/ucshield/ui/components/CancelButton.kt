package com.miderio.ucshield.ui.components

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class CancelButton(
	private val showAddServerDialogState: MutableState<Boolean>,
	private val isDeployingServerState: MutableState<Boolean>
) : Function2<Composer, Int, Unit> {
	override fun invoke(p1: Composer, p2: Int) {
		// Disabled while deploying, so the dialog cannot be closed mid-request. The click lambda
		// is remembered across recompositions.
		return TextButton(
			onClick = remember { { setShowAddServerDialog(showAddServerDialogState, false) } },
			enabled = !getIsDeployingServer(isDeployingServerState),
			content = `ComposableSingletons$AdminPanelSheetKt`.`lambda-26`
		)
	}

}
