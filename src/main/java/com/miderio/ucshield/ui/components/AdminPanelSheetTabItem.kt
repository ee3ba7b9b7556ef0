/*
 * Draws the three tab buttons as equal-width labels in one row, with the selected one in a gold
 * fill and black text. A tap first sets currentTab, then starts the refresh for the servers or
 * tickets tab using that tab's loading flag and list. The refresh also runs when the tab is
 * already selected, so tapping the current tab reloads it. The users tab starts no load here.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.data.AdminServerDetail
import com.miderio.ucshield.data.AdminTicketItem
import com.miderio.ucshield.ui.theme.AppTheme
import kotlinx.coroutines.CoroutineScope

/**
 * The three tabs. Opening the servers or tickets tab loads its list.
 */
@Composable
internal fun LazyItemScope.AdminPanelSheetTabItem(
    currentTab: MutableState<AdminPanelTab>,
    scope: CoroutineScope,
    context: Context,
    isLoadingServers: MutableState<Boolean>,
    serversList: MutableState<List<AdminServerDetail>>,
    isLoadingTickets: MutableState<Boolean>,
    ticketsList: MutableState<List<AdminTicketItem>>
) {
    // Each label gets weight(1f), so the three tabs share the width left after the two 6 dp gaps.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The order of these pairs sets the on-screen order. A new tab needs a pair here and a
        // branch in the when below and in the header's refresh.
        for ((tab, label) in listOf(AdminPanelTab.USERS to "👥 Юзеры", AdminPanelTab.SERVERS to "🖥 Серверы", AdminPanelTab.TICKETS to "🎫 Тикеты")) {
            // Selection is worked out against currentTab.value during composition, so writing
            // currentTab recomposes all three labels with new colors.
            val selected = currentTab.value == tab
            // The clip comes before background and clickable, so the fill and the ripple keep the
            // rounded shape. The padding comes after clickable, so the 8 dp inside the label is
            // part of the touch area.
            Text(
                text = label,
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (selected) Color(0xFFFFD700) else AppTheme.colors.background.copy(alpha = 0.5f))
                    .border(1.dp, CyberBorder, RoundedCornerShape(10.dp))
                    .clickable {
                        // The tab is switched before the refresh call, so the new tab is selected
                        // whatever the refresh does.
                        currentTab.value = tab
                        when (tab) {
                            AdminPanelTab.SERVERS -> refreshServers(scope, context, isLoadingServers, serversList)
                            AdminPanelTab.TICKETS -> refreshTickets(scope, context, isLoadingTickets, ticketsList)
                            // Switching to users reloads nothing, so the overview changes only
                            // through the header's refresh button or other code.
                            AdminPanelTab.USERS -> Unit
                        }
                    }
                    .padding(vertical = 8.dp),
                color = if (selected) Color.Black else AppTheme.colors.textPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}
