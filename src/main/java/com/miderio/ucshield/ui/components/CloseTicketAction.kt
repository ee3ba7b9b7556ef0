/*
 * Runs ticket closing as a coroutine in the given scope when invoked. It hands over the ticket
 * item, context and the shared selection, loading and ticket-list states, plus the scope itself
 * for further launches.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminTicketItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CloseTicketAction(
    private val scope: CoroutineScope,
    private val activeUser: AdminTicketItem,
    private val context: Context,
    private val selectedTicketUser: MutableState<AdminTicketItem?>,
    private val isLoadingTickets: MutableState<Boolean>,
    private val ticketsList: MutableState<List<AdminTicketItem>>,
) : () -> Unit {
    override fun invoke() {
        // Returns at once; the closing work runs asynchronously in scope.
        scope.launch(block = CloseTicketCoroutine(
            activeUser = activeUser,
            context = context,
            selectedTicketUser = selectedTicketUser,
            scope = scope,
            isLoadingTickets = isLoadingTickets,
            ticketsList = ticketsList,
        ))
    }
}
