/*
 * Back action of the About dialog: from UPDATE_DETAILS it returns to ABOUT_APP without closing,
 * and from any other mode it calls onDismiss.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class AboutDialogDismissAction(
    private val onDismiss: () -> Unit,
    private val viewMode: MutableState<AboutViewMode>,
) : () -> Unit {
    override fun invoke() {
        if (viewMode.value == AboutViewMode.UPDATE_DETAILS) viewMode.value = AboutViewMode.ABOUT_APP else onDismiss()
    }
}
