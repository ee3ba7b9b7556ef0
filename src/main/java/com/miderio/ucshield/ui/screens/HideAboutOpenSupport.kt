/*
 * Switches from the About dialog to the support sheet in one callback by clearing one shared
 * visibility flag and setting the other.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class HideAboutOpenSupport(
    private val showAboutDialog: MutableState<Boolean>,
    private val showSupportSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke(): Unit {
        showAboutDialog.value = false
        showSupportSheet.value = true
    }
}
