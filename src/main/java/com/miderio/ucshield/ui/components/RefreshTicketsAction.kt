/*
 * Wraps refreshTickets as a no-argument function object, so a ticket reload can be passed wherever
 * a () -> Unit callback is expected.
 */
package com.miderio.ucshield.ui.components

import android.content.Context

import androidx.compose.runtime.MutableState

import com.miderio.ucshield.data.AdminTicketItem

import kotlinx.coroutines.CoroutineScope

internal class RefreshTicketsAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val isLoadingTickets: MutableState<Boolean>,
    private val ticketsList: MutableState<List<AdminTicketItem>>,
) : () -> Unit {
    /**
     * Forwards the captured scope, context and state holders unchanged on every call.
     */
    override fun invoke() {
        refreshTickets(scope, context, isLoadingTickets, ticketsList)
    }
}
