/*
 * Callback for the SSH port field that hands raw text to setNewSshPort unparsed; parsing waits
 * until deploy.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class SshPortChangeHandler(
	private val newSshPortState: MutableState<String>
) : Function1<String, Unit> {
	override fun invoke(it: String) {
		setNewSshPort(newSshPortState, it)
	}

}
