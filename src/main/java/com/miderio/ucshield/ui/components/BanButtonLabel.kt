/*
 * Button label for an admin user card: it shows the unban text when user.isBanned is true and the
 * ban text otherwise, in small bold type.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.data.AdminUserCard

@Composable
internal fun RowScope.BanButtonLabel(
    user: AdminUserCard
) {
    Text(text = if (user.isBanned) "✅ Разбанить" else "🔨 Забанить", fontSize = 11.sp, fontWeight = FontWeight.Bold)
}
