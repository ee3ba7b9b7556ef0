/*
 * Callback that copies the captured message's imageUrl into the shared fullscreen state, replacing
 * any earlier value.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.SupportMessageItem

internal class OpenFullscreenImageAction(
    private val msg: SupportMessageItem,
    private val fullscreenImageUrl: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        fullscreenImageUrl.value = msg.imageUrl
    }
}
