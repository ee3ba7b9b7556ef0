/*
 * Click handler that opens the support sheet by setting its shared visibility flag to true.
 */
package com.miderio.ucshield.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowSupportSheet(private val showSupportSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke(): Unit {
        showSupportSheet.value = true
    }
}
