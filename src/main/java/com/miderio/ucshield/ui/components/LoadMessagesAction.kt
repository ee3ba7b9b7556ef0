/*
 * Wraps loadMessages as a no-argument callback that hands it the captured list, refresh, status,
 * id and message states.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.SupportMessageItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoadMessagesAction(
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val isRefreshing: MutableState<Boolean>,
    private val ticketStatus: MutableState<String>,
    private val activeTicketId: MutableState<Long?>,
    private val messages: MutableState<List<SupportMessageItem>>
) : () -> Unit {
    override fun invoke() {
        // Each call returns at once and starts its own coroutine, so repeated calls can overlap
        // loads.
        scope.launch {
            loadMessages(
                listState,
                isRefreshing,
                ticketStatus,
                activeTicketId,
                messages
            )
        }
    }
}
