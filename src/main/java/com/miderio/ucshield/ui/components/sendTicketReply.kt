/*
 * Ticket, input and image are captured before the coroutine starts, so edits made while sending do
 * not change what goes out. The busy flag covers both the upload and the reply; the upload-failure
 * return and the normal end both reset it.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.AdminTicketItem
import com.miderio.ucshield.data.SupportMessageItem
import com.miderio.ucshield.data.SyncRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Answers the open ticket: a picked image is uploaded first and goes with the text. On success the
 * input and image are cleared, the conversation is reloaded and the ticket list follows.
 */
internal fun sendTicketReply(
    scope: CoroutineScope,
    selectedTicketUser: MutableState<AdminTicketItem?>,
    ticketReplyInput: MutableState<String>,
    adminSelectedImageUri: MutableState<Uri?>,
    context: Context,
    isSendingReply: MutableState<Boolean>,
    ticketMessages: MutableState<List<SupportMessageItem>>,
    isLoadingTickets: MutableState<Boolean>,
    ticketsList: MutableState<List<AdminTicketItem>>
) {
    // With no ticket selected, nothing is sent and the busy flag is untouched.
    val ticket = selectedTicketUser.value ?: return
    val text = ticketReplyInput.value.trim()
    val imageUri = adminSelectedImageUri.value
    scope.launch {
        isSendingReply.value = true
        var imageUrl: String? = null
        if (imageUri != null) {
            val upload = SyncRepository.uploadSupportImage(context, imageUri)
            imageUrl = upload.getOrNull()
            // A failed upload stops the whole reply, so the text is never sent without the picked
            // image.
            if (imageUrl == null) {
                Toast.makeText(context, "Ошибка загрузки фото: ${upload.exceptionOrNull()?.localizedMessage}", Toast.LENGTH_LONG).show()
                isSendingReply.value = false
                return@launch
            }
        }
        // The reply goes to the ticket owner's userId together with the ticket id; imageUrl stays
        // null when no image was picked.
        val result = SyncRepository.replyAdminTicket(ticket.userId, text, ticket.id, imageUrl)
        val res = result.getOrNull()
        if (res?.status == "ok") {
            ticketReplyInput.value = ""
            adminSelectedImageUri.value = null
            // The conversation is fetched inline in this coroutine, while the ticket list reload
            // runs in its own. A failed message fetch silently keeps the old messages.
            SyncRepository.getAdminTicketMessages(ticket.userId).getOrNull()?.let { ticketMessages.value = it.messages }
            refreshTickets(scope, context, isLoadingTickets, ticketsList)
        } else {
            val reason = res?.error ?: res?.message ?: result.exceptionOrNull()?.localizedMessage
            Toast.makeText(context, "Ошибка отправки: $reason", Toast.LENGTH_LONG).show()
        }
        isSendingReply.value = false
    }
}
