/*
 * Draws the header row of a lazy admin ticket list, with a bold title on the left and a refresh
 * icon button on the right. This function never reads the caller's loading flag, ticket list
 * state, context or coroutine scope. It only passes them on to RefreshTicketsAction, which becomes
 * the button's click handler.
 */
package com.miderio.ucshield.ui.components

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.data.AdminTicketItem
import com.miderio.ucshield.ui.theme.AppTheme

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.AdminTicketsHeaderItem(
    isLoadingTickets: MutableState<Boolean>,
    ticketsList: MutableState<List<AdminTicketItem>>,
    context: Context,
    scope: CoroutineScope,
) {
    // SpaceBetween pushes the title and the button to opposite ends of the full-width row, and
    // both are centred vertically.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Обращения пользователей",
            color = AppTheme.colors.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        // A new action object is built on every recomposition and holds the same state objects the
        // caller owns.
        IconButton(
            onClick = RefreshTicketsAction(scope, context, isLoadingTickets, ticketsList)
        ) {
            // The null contentDescription gives this icon no spoken label for accessibility
            // services.
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = null
            )
        }
    }
}
