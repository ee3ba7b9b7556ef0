/*
 * Passes each download progress report into shared state by storing the integer progress and the
 * status text for the UI to read.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class DownloadProgressCallback(
    private val downloadProgress: MutableState<Int>,
    private val downloadStatusText: MutableState<String?>
) : (Int, String) -> Unit {
    override fun invoke(progress: Int, status: String) {
        downloadProgress.value = progress
        downloadStatusText.value = status
    }
}
