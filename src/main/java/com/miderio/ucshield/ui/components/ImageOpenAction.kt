/*
 * Copies the message's image URL into the shared full-screen image state when invoked.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.SupportMessageItem

internal class ImageOpenAction(
    private val msg: SupportMessageItem,
    private val adminFullscreenImageUrl: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        adminFullscreenImageUrl.value = msg.imageUrl
    }
}
