/*
 * Zero-argument callback that resets the shared fullscreen image URL state to null when invoked.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState

internal class ClearFullscreenImageAction(private val fullscreenImageUrl: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        this.fullscreenImageUrl.value = null
    }
}
