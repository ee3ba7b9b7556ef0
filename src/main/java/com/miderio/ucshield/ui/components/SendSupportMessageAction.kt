/*
 * Click handler for the send button. It launches the message send in the given coroutine scope and
 * forwards all the shared UI state it was built with.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.SupportMessageItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SendSupportMessageAction(
    private val canSend: Boolean,
    private val scope: CoroutineScope,
    private val context: Context,
    private val isSending: MutableState<Boolean>,
    private val selectedImageUri: MutableState<Uri?>,
    private val inputText: MutableState<String>,
    private val activeTicketId: MutableState<Long?>,
    private val listState: LazyListState,
    private val isRefreshing: MutableState<Boolean>,
    private val ticketStatus: MutableState<String>,
    private val messages: MutableState<List<SupportMessageItem>>,
) : () -> Unit {
    override fun invoke() {
        // canSend is fixed when this object is built, so a new action must be created for a
        // changed input to take effect. When it is false, a click does nothing.
        if (this.canSend) {
            // Launching returns at once, so the click handler does not wait for the upload and the
            // send to finish.
            scope.launch {
                sendSupportMessage(
                    context,
                    isSending,
                    selectedImageUri,
                    inputText,
                    activeTicketId,
                    listState,
                    isRefreshing,
                    ticketStatus,
                    messages,
                )
            }
        }
    }
}
