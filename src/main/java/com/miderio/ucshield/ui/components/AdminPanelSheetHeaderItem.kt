/*
 * Renders the admin sheet's header as one lazy list item, with the gold title on the left and a
 * refresh button on the right. A tap reads currentTab at click time and passes only that tab's
 * loading flag and result state to its refresh helper. The caller must still supply all three
 * flag-and-state pairs, because any of them can be needed on a given tap.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.AdminServerDetail
import com.miderio.ucshield.data.AdminTicketItem
import kotlinx.coroutines.CoroutineScope

/**
 * The sheet's title with a refresh button that reloads what the current tab shows.
 */
@Composable
internal fun LazyItemScope.AdminPanelSheetHeaderItem(
    currentTab: MutableState<AdminPanelTab>,
    scope: CoroutineScope,
    context: Context,
    isLoadingOverview: MutableState<Boolean>,
    overviewData: MutableState<AdminOverviewResponse?>,
    isLoadingServers: MutableState<Boolean>,
    serversList: MutableState<List<AdminServerDetail>>,
    isLoadingTickets: MutableState<Boolean>,
    ticketsList: MutableState<List<AdminTicketItem>>
) {
    // SpaceBetween pins the title to the start and the button to the end, and CenterVertically
    // lines up the 16 sp title with the button.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title is a fixed string with no per-tab text, so the header looks the same on every
        // tab.
        Text("👑 АДМИН-ПАНЕЛЬ", color = Color(0xFFFFD700), fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 1.sp)
        IconButton(
            onClick = {
                when (currentTab.value) {
                    // The users tab shows overview data, so refreshing it reloads the overview
                    // pair, not a user list.
                    AdminPanelTab.USERS -> refreshOverview(scope, context, isLoadingOverview, overviewData)
                    // The servers pair is the one AdminPanelSheetTabItem also reloads when the
                    // servers tab is opened.
                    AdminPanelTab.SERVERS -> refreshServers(scope, context, isLoadingServers, serversList)
                    // The tickets pair is the one AdminPanelSheetTabItem also reloads when the
                    // tickets tab is opened.
                    AdminPanelTab.TICKETS -> refreshTickets(scope, context, isLoadingTickets, ticketsList)
                }
            },
            content = ComposableSingletonsAdminPanelSheetKt.refreshIcon
        )
    }
}
