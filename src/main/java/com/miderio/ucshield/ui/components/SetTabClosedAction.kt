/*
 * Callback that sets the shared tab state to "closed"; repeating it changes nothing.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class SetTabClosedAction(
    private val currentTab: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        currentTab.value = "closed"
    }
}
