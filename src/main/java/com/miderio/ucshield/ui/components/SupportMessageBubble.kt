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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.miderio.ucshield.data.SupportMessageItem
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * One message of a support thread as one side sees it: the viewer's own messages ([mine]) on the
 * right, tinted and with the accent border, the other side's on the left. The user's chat counts
 * the user's messages as its own; the admin panel's ticket view counts the admins'.
 */
@Composable
internal fun SupportMessageBubble(message: SupportMessageItem, onImageClick: () -> Unit, mine: Boolean = message.sender == "user") {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(if (mine) AppTheme.colors.primary.copy(alpha = 0.35f) else AppTheme.colors.surface)
                .border(
                    width = 1.dp,
                    color = if (mine) Color(if (AppTheme.colors.isDark) 0xFFFFD700 else 0xFFB45309).copy(alpha = 0.4f) else AppTheme.colors.surfaceBorder,
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .widthIn(max = 280.dp)
        ) {
            Column {
                if (!message.imageUrl.isNullOrBlank()) {
                    // Tapping the image hands its URL to the caller, which shows it fullscreen.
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
                // Blank text is skipped, so an image-only message shows no empty line.
                if (message.text.isNotBlank()) {
                    Text(message.text, color = AppTheme.colors.textPrimary, fontSize = 13.sp)
                }
                // Strings of 16 or more characters show only characters 11 to 15, the HH:mm
                // part of an ISO-style date-time. Shorter strings are shown whole, so
                // substring never goes out of range.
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
