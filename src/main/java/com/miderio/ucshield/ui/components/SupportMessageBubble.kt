package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.miderio.ucshield.data.SupportMessageItem
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * One message of the user's support chat: the user's own messages on the right, the admins' on
 * the left (the admin panel's ticket view draws them the other way round).
 */
@Composable
internal fun SupportMessageBubble(message: SupportMessageItem, onImageClick: () -> Unit) {
    val isUser = message.sender == "user"
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start
    ) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(if (isUser) AppTheme.colors.primary.copy(alpha = 0.35f) else AppTheme.colors.surface)
                .border(1.dp, AppTheme.colors.surfaceBorder, RoundedCornerShape(12.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .widthIn(max = 280.dp)
        ) {
            Column {
                if (!message.imageUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = message.imageUrl,
                        contentDescription = "Скриншот",
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 160.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .clickable(onClick = onImageClick)
                            .padding(bottom = 6.dp),
                        contentScale = ContentScale.Crop
                    )
                }
                if (message.text.isNotBlank()) {
                    Text(message.text, color = AppTheme.colors.textPrimary, fontSize = 13.sp)
                }
                // HH:mm из ISO-времени
                message.time?.let { time ->
                    Text(
                        time.take(16).takeIf { it.length >= 16 }?.substring(11, 16) ?: time,
                        color = AppTheme.colors.textSecondary,
                        fontSize = 9.sp,
                        modifier = Modifier.align(Alignment.End)
                    )
                }
            }
        }
    }
}
