/*
 * Turns the stored percent progress into a fraction by dividing by 100, so 45 yields 0.45.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class DownloadProgressFraction(private val downloadProgress: MutableState<Int>) : () -> Float {
    override fun invoke(): Float = downloadProgress.value / 100f
}
