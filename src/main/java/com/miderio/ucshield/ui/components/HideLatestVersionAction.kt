/*
 * Callback that hides the latest-version dialog by clearing its shared Compose state flag.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class HideLatestVersionAction(
    private val showLatestVersionDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLatestVersionDialog.value = false
    }
}
