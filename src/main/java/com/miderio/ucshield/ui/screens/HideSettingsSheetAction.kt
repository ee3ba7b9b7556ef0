/*
 * Each call writes false to the shared Compose state passed in, so composables reading it
 * recompose.
 */
package com.miderio.ucshield.ui.screens

internal class HideSettingsSheetAction(
    private val showSettingsSheet: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSettingsSheet.value = false
    }
}
