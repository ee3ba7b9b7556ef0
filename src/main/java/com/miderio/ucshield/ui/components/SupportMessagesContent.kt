/*
 * Lazy-list content builder that emits one support message bubble for each item in the shared
 * messages list.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.SupportMessageItem

internal class SupportMessagesContent(
    private val messages: MutableState<List<SupportMessageItem>>,
    private val fullscreenImageUrl: MutableState<String?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Each bubble gets its own image-click action, built from that message and the shared
        // fullscreen URL state.
        lazyColumn.items(messages.value) { message ->
            SupportMessageBubble(
                message = message,
                onImageClick = OpenFullscreenImageAction(message, fullscreenImageUrl),
            )
        }
    }
}
