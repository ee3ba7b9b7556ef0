/*
 * Stateless card for one server that renders fields of server and forwards three taps to the
 * caller's callbacks without changing anything itself. isActive chooses the status color, the
 * status wording and the toggle label. The left column takes the spare width, and the right column
 * holds the toggle above the edit and delete icons.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.data.AdminServerDetail
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.ErrorRed

/**
 * One server of the admin list: name, address, ports, description, ping and peers, with the
 * on/off switch (onClick), the description editor and delete.
 */
@Composable
internal fun AdminServerCard(
    server: AdminServerDetail,
    onClick: () -> Unit,
    onEditDescClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    // This color is applied only to the status line, not to the name or address.
    val stateColor = if (server.isActive) Color(0xFF10B981) else ErrorRed
    // The row itself has no click handler, so only the three buttons respond to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(AppTheme.colors.background.copy(alpha = 0.5f))
            .border(1.dp, CyberBorder, RoundedCornerShape(12.dp))
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(server.name, color = AppTheme.colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // For example, host "h", sshPort 22 and awgPort 51820 give "h · SSH 22 · UDP 51820".
            Text("${server.host} · SSH ${server.sshPort} · UDP ${server.awgPort}", color = AppTheme.colors.textSecondary, fontSize = 10.sp)
            // A null, empty or blank description skips this line entirely.
            if (!server.description.isNullOrBlank()) {
                Text(server.description, color = AppTheme.colors.textSecondary, fontSize = 11.sp)
            }
            // For example, an active server with pingMs 35 and activePeers 4 shows "● Активен · 35
            // мс · 👥 4". A null pingMs drops the ping part.
            Text(
                (if (server.isActive) "● Активен" else "● Отключён") +
                    (server.pingMs?.let { " · $it мс" } ?: "") + " · 👥 ${server.activePeers}",
                color = stateColor,
                fontSize = 10.sp
            )
        }
        // End alignment keeps the toggle and the icon row flush with the card's right edge.
        Column(horizontalAlignment = Alignment.End) {
            // Both labels call the same onClick, so the caller decides from the server's state
            // whether the tap turns it on or off.
            TextButton(onClick = onClick) {
                Text(if (server.isActive) "Выключить" else "Включить", fontSize = 11.sp)
            }
            Row {
                IconButton(onClick = onEditDescClick) { Text("✏️", fontSize = 14.sp) }
                // Delete is one tap on this icon, with no confirmation step inside the card.
                IconButton(onClick = onDeleteClick) { Text("🗑", fontSize = 14.sp) }
            }
        }
    }
}
