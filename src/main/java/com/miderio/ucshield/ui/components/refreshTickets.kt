/*
 * Fetches all admin tickets in a coroutine and replaces the shared list with them, toggling the
 * loading flag around the call.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminTicketItem
import com.miderio.ucshield.data.SyncRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reloads every ticket, open and closed; the sheet filters them by status.
 */
internal fun refreshTickets(
    scope: CoroutineScope,
    context: Context,
    isLoadingTickets: MutableState<Boolean>,
    ticketsList: MutableState<List<AdminTicketItem>>
) {
    scope.launch {
        isLoadingTickets.value = true
        val result = SyncRepository.getAdminTickets()
        // Unlike the server reload, no status field is checked: any successful result replaces the
        // list.
        result.getOrNull()?.let { ticketsList.value = it.tickets }
        result.exceptionOrNull()?.let {
            Toast.makeText(context, "Ошибка загрузки тикетов: ${it.localizedMessage}", Toast.LENGTH_SHORT).show()
        }
        isLoadingTickets.value = false
    }
}
