/*
 * Callable that shows the rules menu by setting its shared visibility flag.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class OpenRulesMenu(private val showRulesMenu: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showRulesMenu.value = true
    }
}
