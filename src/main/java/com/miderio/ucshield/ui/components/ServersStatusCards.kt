/*
 * Adds one fixed-width card per server to a lazy row. The card's border and status line are
 * coloured by the server's active flag. The server list is captured when the object is built, so
 * showing a new list needs a new instance.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.data.AdminServerStatusItem
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.ErrorRed

/**
 * The overview's server status row: one small card per server with its state, ping and peers.
 */
internal class ServersStatusCards(
    private val servers: List<AdminServerStatusItem>
) : Function1<LazyListScope, Unit> {
    override fun invoke(row: LazyListScope) {
        // items is driven by the list size and each card reads servers[index]. For three servers,
        // indexes 0 to 2 are composed.
        row.items(servers.size) { index ->
            val server = servers[index]
            // The same colour is used at full strength for the status text and at half alpha for
            // the border.
            val stateColor = if (server.isActive) Color(0xFF10B981) else ErrorRed
            Column(
                modifier = Modifier
                    .width(120.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(AppTheme.colors.surface)
                    .border(1.dp, stateColor.copy(alpha = 0.5f), RoundedCornerShape(10.dp))
                    .padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // A single line with an ellipsis keeps a long name from growing the 120 dp card
                // taller.
                Text(server.name, color = AppTheme.colors.textPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // An active server with a null ping shows "● online". An inactive one shows "●
                // offline" whatever its ping.
                Text(if (server.isActive) "● ${server.ping ?: "online"}" else "● offline", color = stateColor, fontSize = 10.sp)
                // activePeers is shown as is, next to the people emoji.
                Text("👥 ${server.activePeers}", color = AppTheme.colors.textSecondary, fontSize = 10.sp)
            }
        }
    }
}
