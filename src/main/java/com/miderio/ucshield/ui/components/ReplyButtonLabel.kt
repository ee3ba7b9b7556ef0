/*
 * Renders the reply button's text, which switches to an ellipsis while isSendingReply is true so a
 * send in progress is visible.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.ReplyButtonLabel(
    isSendingReply: MutableState<Boolean>,
) {
    Text(if (isSendingReply.value) "..." else "Ответ", fontSize = 12.sp, fontWeight = FontWeight.Bold)
}
