/*
 * Click handler that hides the support menu sheet by setting its shared visibility flag to false.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class HideSupportMenuSheet(private val showSupportMenuSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke(): Unit {
        showSupportMenuSheet.value = false
    }
}
