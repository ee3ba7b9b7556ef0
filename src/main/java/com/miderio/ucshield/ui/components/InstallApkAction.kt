/*
 * Starts the installer for the APK file held in shared state, so that state must already hold a
 * file when this runs.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File

internal class InstallApkAction(
    private val context: Context,
    private val downloadedApkFile: MutableState<File?>
) : () -> Unit {
    override fun invoke() {
        launchApkInstaller(context, downloadedApkFile.value!!)
    }
}
