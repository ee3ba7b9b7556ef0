/*
 * Renders one ticket row, built from a list and invoked with a lazy item scope and an index into
 * that list. A tap stores the ticket in selectedTicketUser, then launches a coroutine on the given
 * scope that raises isLoadingMessages, fetches the ticket's messages by userId from
 * SyncRepository, stores them in ticketMessages and lowers the flag. The row shows the name with
 * the username or id, the last message, and an unread badge.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.data.AdminTicketItem
import com.miderio.ucshield.data.SupportMessageItem
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.ErrorRed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One row of the ticket list. A tap opens the conversation and loads its messages.
 */
internal class AdminPanelSheetTicketContent(
    private val items: List<AdminTicketItem>,
    private val scope: CoroutineScope,
    private val selectedTicketUser: MutableState<AdminTicketItem?>,
    private val isLoadingMessages: MutableState<Boolean>,
    private val ticketMessages: MutableState<List<SupportMessageItem>>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // List indexing throws for an index outside items, so the caller's item count must match
        // this list.
        val ticket = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(AppTheme.colors.background.copy(alpha = 0.5f))
                .border(1.dp, CyberBorder, RoundedCornerShape(12.dp))
                .clickable {
                    // The selection is set at once, outside the coroutine, so the conversation can
                    // open before any messages arrive.
                    selectedTicketUser.value = ticket
                    scope.launch {
                        // Until the fetch returns, ticketMessages still holds whatever was stored
                        // before, such as an earlier ticket's conversation.
                        isLoadingMessages.value = true
                        // A failed Result and a null messages field both end up as an empty list,
                        // so a failed load shows the same as a ticket with no messages.
                        ticketMessages.value = SyncRepository.getAdminTicketMessages(ticket.userId).getOrNull()?.messages ?: emptyList()
                        isLoadingMessages.value = false
                    }
                }
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // firstName falls back to "Юзер" and username to userId. For example, both null
                // with userId 42 gives "Юзер (@42)".
                Text(
                    (ticket.firstName ?: "Юзер") + " (@" + (ticket.username ?: ticket.userId) + ")",
                    color = AppTheme.colors.textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // A null lastMsg becomes an empty line, which still takes up one line of height.
                Text(ticket.lastMsg ?: "", color = AppTheme.colors.textSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The badge appears only for a positive count. Zero or a negative value shows nothing.
            if (ticket.unread > 0) {
                Text(
                    ticket.unread.toString(),
                    modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(ErrorRed).padding(horizontal = 6.dp, vertical = 2.dp),
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
