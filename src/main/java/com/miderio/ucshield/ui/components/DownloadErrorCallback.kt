/*
 * Handles a download failure by clearing the downloading flag and showing the error text twice: as
 * the status line and as a long toast built from the given context.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class DownloadErrorCallback(
    private val context: Context,
    private val isDownloading: MutableState<Boolean>,
    private val downloadStatusText: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(err: String) {
        isDownloading.value = false
        downloadStatusText.value = err
        Toast.makeText(context, err, Toast.LENGTH_LONG).show()
    }
}
