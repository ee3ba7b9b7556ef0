/*
 * Change callback for the host field that passes each new text to setNewHost.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class HostChangeHandler(
	private val newHostState: MutableState<String>
) : Function1<String, Unit> {
	override fun invoke(it: String) {
		setNewHost(newHostState, it)
	}

}
