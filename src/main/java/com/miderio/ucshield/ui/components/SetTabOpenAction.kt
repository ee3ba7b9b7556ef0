/*
 * Callback that sets the shared tab state to "open"; repeating it changes nothing.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class SetTabOpenAction(
    private val currentTab: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        currentTab.value = "open"
    }
}
