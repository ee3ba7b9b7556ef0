/*
 * Callable that closes the rules menu, marks the coming import as a replace rather than a merge,
 * then opens the file picker.
 */
package com.miderio.ucshield.ui.components

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class LaunchImportReplace(
    private val importLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val showRulesMenu: MutableState<Boolean>,
    private val isMergeImport: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRulesMenu.value = false
        isMergeImport.value = false
        try {
            importLauncher.launch("*/*")
        } catch (e: Exception) {
            importLauncher.launch("application/json")
        }
    }
}
