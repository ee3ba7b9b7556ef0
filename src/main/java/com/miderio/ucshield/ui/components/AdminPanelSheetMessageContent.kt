/*
 * Renders the support message at a given lazy-list index as a bubble, and hands the shared
 * fullscreen-image state to that message's image-open action.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.SupportMessageItem

internal class AdminPanelSheetMessageContent(
    private val items: List<SupportMessageItem>,
    private val adminFullscreenImageUrl: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val isUser = item.sender == "user"
        // Any sender other than "user" is drawn with mine = true, as the viewer's own message.
        SupportMessageBubble(item, ImageOpenAction(item, adminFullscreenImageUrl), mine = !isUser)
    }
}
