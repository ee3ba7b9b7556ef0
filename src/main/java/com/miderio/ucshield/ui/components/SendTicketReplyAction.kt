/*
 * Packages the ticket reply send as a () -> Unit that AdminReplyRow passes straight to its
 * button's onClick, capturing every state holder the reply flow reads or updates.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.miderio.ucshield.data.AdminTicketItem
import com.miderio.ucshield.data.SupportMessageItem

import kotlinx.coroutines.CoroutineScope

internal class SendTicketReplyAction(
    private val scope: CoroutineScope,
    private val selectedTicketUser: MutableState<AdminTicketItem?>,
    private val ticketReplyInput: MutableState<String>,
    private val adminSelectedImageUri: MutableState<Uri?>,
    private val context: Context,
    private val isSendingReply: MutableState<Boolean>,
    private val ticketMessages: MutableState<List<SupportMessageItem>>,
    private val isLoadingTickets: MutableState<Boolean>,
    private val ticketsList: MutableState<List<AdminTicketItem>>,
) : () -> Unit {
    /**
     * AdminReplyRow's enabled check keeps this from running during a send or with empty input.
     */
    override fun invoke() {
        sendTicketReply(scope, selectedTicketUser, ticketReplyInput, adminSelectedImageUri, context, isSendingReply, ticketMessages, isLoadingTickets, ticketsList)
    }
}
