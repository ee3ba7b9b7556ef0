/*
 * Callable that hides the rules menu by clearing its shared visibility flag.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class CloseRulesMenu(private val showRulesMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showRulesMenu.value = false
    }
}
