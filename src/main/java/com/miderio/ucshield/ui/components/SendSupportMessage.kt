/*
 * Sends one support message. If an image is selected, it is uploaded first. The trimmed text is
 * then posted with the image URL and the current ticket id, and on success the input is cleared
 * and the messages are reloaded. The sending flag is set before these steps and cleared after
 * them, and a failure at either step is shown as a short toast.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.miderio.ucshield.data.SupportMessageItem
import com.miderio.ucshield.data.SyncRepository

internal suspend fun sendSupportMessage(
    context: Context,
    isSending: MutableState<Boolean>,
    selectedImageUri: MutableState<Uri?>,
    inputText: MutableState<String>,
    activeTicketId: MutableState<Long?>,
    listState: LazyListState,
    isRefreshing: MutableState<Boolean>,
    ticketStatus: MutableState<String>,
    messages: MutableState<List<SupportMessageItem>>,
) {
    isSending.value = true
    var imageUrl: String? = null
    // An upload failure only shows a toast. imageUrl stays null, and the text is still sent
    // without an image.
    selectedImageUri.value?.let { uri ->
        SyncRepository.uploadSupportImage(context, uri).fold(
            onSuccess = { url -> imageUrl = url },
            onFailure = { error ->
                Toast.makeText(context, "Не удалось загрузить фото: " + error.message, Toast.LENGTH_SHORT).show()
            },
        )
    }

    // A message without text gets a default caption
    val text = inputText.value.trim().ifEmpty { "Скриншот пользователя" }
    // Only a successful send clears the text and the selected image, so after a failure the user
    // can retry with the same input.
    SyncRepository.sendSupportMessage(text, imageUrl, activeTicketId.value).fold(
        onSuccess = {
            inputText.value = ""
            selectedImageUri.value = null
            loadMessages(listState, isRefreshing, ticketStatus, activeTicketId, messages)
        },
        onFailure = { error ->
            Toast.makeText(context, "Ошибка отправки: " + error.localizedMessage, Toast.LENGTH_SHORT).show()
        },
    )
    // This reset runs after either outcome of the send, so the button goes back to its icon.
    isSending.value = false
}
