/*
 * Callable that closes the rules menu, marks the coming import as a merge, then opens the file
 * picker through the launcher.
 */
package com.miderio.ucshield.ui.components

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class LaunchImportMerge(
    private val importLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val showRulesMenu: MutableState<Boolean>,
    private val isMergeImport: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRulesMenu.value = false
        isMergeImport.value = true
        try {
            importLauncher.launch("*/*")
        } catch (e: Exception) {
            importLauncher.launch("application/json")
        }
    }
}
