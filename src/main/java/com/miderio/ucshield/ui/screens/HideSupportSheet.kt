/*
 * Click handler that hides the support sheet by setting its shared visibility flag to false.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class HideSupportSheet(private val showSupportSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke(): Unit {
        showSupportSheet.value = false
    }
}
