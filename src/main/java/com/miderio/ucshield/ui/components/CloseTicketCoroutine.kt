/*
 * Sends the close request for the active ticket through SyncRepository and reports the outcome in
 * a toast. Only a response with status "ok" counts as success: it clears selectedTicketUser and
 * reloads the list through refreshTickets. Anything else leaves the selection as it is.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminTicketItem
import com.miderio.ucshield.data.SyncRepository
import kotlinx.coroutines.CoroutineScope

/**
 * The body CloseTicketAction launches: closes the open ticket, goes back to the list and reloads
 * it.
 */
internal class CloseTicketCoroutine(
    private val activeUser: AdminTicketItem,
    private val context: Context,
    private val selectedTicketUser: MutableState<AdminTicketItem?>,
    private val scope: CoroutineScope,
    private val isLoadingTickets: MutableState<Boolean>,
    private val ticketsList: MutableState<List<AdminTicketItem>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val result = SyncRepository.adminCloseTicket(activeUser.id, activeUser.userId)
        val res = result.getOrNull()
        // A failed result gives null here, which also goes to the else branch.
        if (res?.status == "ok") {
            Toast.makeText(context, res.message ?: "Тикет закрыт", Toast.LENGTH_SHORT).show()
            selectedTicketUser.value = null
            refreshTickets(scope, context, isLoadingTickets, ticketsList)
        } else {
            // The reason is the first non-null of error, message and exception text; if all three
            // are null, the toast reads "Ошибка: null".
            val reason = res?.error ?: res?.message ?: result.exceptionOrNull()?.localizedMessage
            Toast.makeText(context, "Ошибка: $reason", Toast.LENGTH_LONG).show()
        }
    }
}
