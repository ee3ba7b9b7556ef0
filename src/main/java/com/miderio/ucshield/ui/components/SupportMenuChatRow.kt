/*
 * Lays out the support menu's rows with one shared function. SupportMenuRow draws an icon, a
 * semibold title and a smaller secondary line. SupportMenuChatRow fills it with the agent icon,
 * the theme's blue accent tint and fixed texts. SupportMenuTelegramRow calls the same function
 * with its own icon and colour.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.AppTheme

/** Content of the in-app chat row. */
@Composable
internal fun SupportMenuChatRow() {
    SupportMenuRow(Icons.Filled.SupportAgent, AppTheme.colors.accentBlue, "Чат в приложении", "Сообщение уйдёт администраторам UC VPN")
}

/** A row of the support menu: icon, title and a line below it. */
@Composable
internal fun SupportMenuRow(icon: ImageVector, tint: Color, title: String, subtitle: String) {
    Row(
        modifier = Modifier.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // contentDescription is null because the title next to the icon already names the row, so
        // accessibility services skip the icon.
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = tint,
            modifier = Modifier.size(24.dp)
        )
        Spacer(modifier = Modifier.width(12.dp))
        // Weight 1 gives the text column all the width left after the 24.dp icon and the 12.dp
        // gap, so long text wraps inside the row's padding.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = AppTheme.colors.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            // The secondary line is 12.sp in the secondary colour, under the 15.sp title.
            Text(
                text = subtitle,
                color = AppTheme.colors.textSecondary,
                fontSize = 12.sp
            )
        }
    }
}
