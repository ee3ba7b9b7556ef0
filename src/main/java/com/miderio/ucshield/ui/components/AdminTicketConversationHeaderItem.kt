/*
 * Draws the header row of an open ticket conversation in the admin panel: a back button, the
 * user's name and handle, and a close button. Back clears selectedTicketUser. Close launches the
 * close request on scope, and on success that also clears the selection and reloads ticketsList
 * through isLoadingTickets. All the state holders belong to the caller and are shared with the
 * ticket list, so writes made here change what the caller shows.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.data.AdminTicketItem
import com.miderio.ucshield.ui.theme.AppTheme
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.AdminTicketConversationHeaderItem(
    activeUser: AdminTicketItem,
    selectedTicketUser: MutableState<AdminTicketItem?>,
    scope: CoroutineScope,
    context: Context,
    isLoadingTickets: MutableState<Boolean>,
    ticketsList: MutableState<List<AdminTicketItem>>,
) {
    // Only the name takes weight(1f), so it fills the space between the buttons and shrinks, with
    // an ellipsis, before either button does.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Remembered without keys, so this action keeps the first selectedTicketUser holder even
        // if a different one is passed later.
        TextButton(onClick = remember { BackToTicketListAction(selectedTicketUser = selectedTicketUser) }, content = ComposableSingletonsAdminPanelSheetKt.backLabel)
        // Missing parts fall back: with firstName and username both null and userId 42, the text
        // reads "Юзер (@42)".
        Text(
            text = (activeUser.firstName ?: "Юзер") + " (@" + (activeUser.username ?: activeUser.userId) + ")",
            modifier = Modifier.weight(1f).padding(horizontal = 4.dp),
            color = AppTheme.colors.textPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // Not remembered, so every recomposition builds a new action carrying the current
        // activeUser.
        TextButton(onClick = CloseTicketAction(scope = scope, activeUser = activeUser, context = context, selectedTicketUser = selectedTicketUser, isLoadingTickets = isLoadingTickets, ticketsList = ticketsList), content = ComposableSingletonsAdminPanelSheetKt.closeTicketLabel)
    }
}
