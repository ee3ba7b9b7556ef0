/*
 * Handles a finished download by clearing the downloading flag, marking completion, keeping the
 * downloaded APK file in state and setting a status message saying the installer is starting.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import java.io.File

internal class DownloadCompletedCallback(
    private val isDownloading: MutableState<Boolean>,
    private val downloadCompleted: MutableState<Boolean>,
    private val downloadedApkFile: MutableState<File?>,
    private val downloadStatusText: MutableState<String?>
) : (File) -> Unit {
    override fun invoke(file: File) {
        isDownloading.value = false
        downloadCompleted.value = true
        downloadedApkFile.value = file
        downloadStatusText.value = "Загрузка завершена! Запуск установщика..."
    }
}
