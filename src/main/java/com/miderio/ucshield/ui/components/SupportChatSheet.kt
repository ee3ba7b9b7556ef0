/*
 * Support chat sheet whose whole state lives in remembered MutableStates created at the top of
 * SupportChatSheet. Those same state objects are handed to loadMessages, LoadMessagesAction,
 * SupportMessagesContent and SendSupportMessageAction, which write to them directly, and the sheet
 * recomposes from their values. History is loaded once when the sheet enters composition and again
 * on each tap of refresh. A picked photo is kept in selectedImageUri and previewed at the end of
 * the list until it is sent. Setting fullscreenImageUrl opens a separate dialog that shows that
 * image at full width.
 */
package com.miderio.ucshield.ui.components

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.miderio.ucshield.data.SupportMessageItem
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * Чат с поддержкой: история обращения, отправка текста и фото, просмотр фото во весь экран.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SupportChatSheet(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // These states survive recomposition but are lost when the sheet leaves composition, so
    // reopening the sheet starts empty and loads again.
    val messages = remember { mutableStateOf<List<SupportMessageItem>>(emptyList()) }
    val isRefreshing = remember { mutableStateOf(false) }
    val ticketStatus = remember { mutableStateOf("") }
    val activeTicketId = remember { mutableStateOf<Long?>(null) }
    val inputText = remember { mutableStateOf("") }
    val selectedImageUri = remember { mutableStateOf<Uri?>(null) }
    val isSending = remember { mutableStateOf(false) }
    val fullscreenImageUrl = remember { mutableStateOf<String?>(null) }
    // A cancelled picker returns null, which keeps any photo already selected.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) selectedImageUri.value = uri
    }

    // The Unit key makes the effect run once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        loadMessages(listState, isRefreshing, ticketStatus, activeTicketId, messages)
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = AppTheme.colors.background,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.9f)
                .navigationBarsPadding()
                .imePadding()
                .padding(horizontal = 16.dp)
                .padding(bottom = 12.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Чат поддержки", color = AppTheme.colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // Only the exact status "closed" changes the subtitle. An empty or any other
                    // status shows the default text.
                    Text(
                        if (ticketStatus.value == "closed") "Обращение закрыто" else "Ответ администратора появится здесь",
                        color = AppTheme.colors.textSecondary,
                        fontSize = 12.sp
                    )
                }
                // The action is remembered with no keys; it keeps working because it holds the
                // state objects, not their values.
                IconButton(onClick = remember { LoadMessagesAction(scope, listState, isRefreshing, ticketStatus, activeTicketId, messages) }) {
                    // The spinner replaces the refresh icon for as long as a load is running.
                    if (isRefreshing.value) {
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = AppTheme.colors.accentGold, strokeWidth = 2.dp)
                    } else {
                        Icon(Icons.Filled.Refresh, contentDescription = "Обновить", tint = AppTheme.colors.accentGold)
                    }
                }
            }

            val messagesContent = remember { SupportMessagesContent(messages, fullscreenImageUrl) }
            LazyColumn(state = listState, modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The message items are emitted first, so the photo preview row always comes after
                // them at the end of the list.
                messagesContent(this)
                if (selectedImageUri.value != null) {
                    item { ImageAttachmentRow(selectedImageUri) }
                }
            }
            // The hint is placed outside the list and is hidden during a load, so it does not
            // flash before the first result.
            if (messages.value.isEmpty() && !isRefreshing.value) {
                Text("Сообщений пока нет — опишите проблему", color = AppTheme.colors.textSecondary, fontSize = 12.sp)
            }

            Spacer(Modifier.size(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Keyed on imagePicker, so a new launcher produces a new action.
                IconButton(onClick = remember(imagePicker) { PickImageAction(imagePicker) }) {
                    Icon(Icons.Filled.AttachFile, contentDescription = "Прикрепить фото", tint = AppTheme.colors.textSecondary)
                }
                OutlinedTextField(
                    value = inputText.value,
                    onValueChange = { inputText.value = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Сообщение", fontSize = 13.sp) },
                    shape = RoundedCornerShape(12.dp),
                    maxLines = 4
                )
                Spacer(Modifier.width(6.dp))
                // Sending needs non-blank text or a selected photo, and no send already running.
                // For example, "   " with no photo gives false, and the same text with a photo
                // gives true.
                val canSend = (inputText.value.isNotBlank() || selectedImageUri.value != null) && !isSending.value
                // The action is rebuilt on every recomposition, not remembered, because it
                // captures the current canSend value.
                IconButton(
                    onClick = SendSupportMessageAction(
                        canSend, scope, context, isSending, selectedImageUri, inputText,
                        activeTicketId, listState, isRefreshing, ticketStatus, messages
                    ),
                    enabled = canSend,
                    colors = IconButtonDefaults.iconButtonColors(containerColor = AppTheme.colors.accentGold),
                    modifier = Modifier.size(44.dp).padding(2.dp),
                ) {
                    SendButtonContent(isSending)
                }
            }
        }
    }

    // The dialog exists only while a url is set. Dismissing it and tapping the image both run the
    // same close action.
    fullscreenImageUrl.value?.let { url ->
        val close = remember { ClearFullscreenImageAction(fullscreenImageUrl) }
        Dialog(onDismissRequest = close) {
            AsyncImage(
                model = url,
                contentDescription = "Скриншот во весь экран",
                modifier = Modifier.fillMaxWidth().clickable(onClick = close)
            )
        }
    }
}

/** Загружает историю обращения и прокручивает список к последнему сообщению. */
internal suspend fun loadMessages(
    listState: LazyListState,
    isRefreshing: MutableState<Boolean>,
    ticketStatus: MutableState<String>,
    activeTicketId: MutableState<Long?>,
    messages: MutableState<List<SupportMessageItem>>
) {
    // The flag drives the refresh spinner and keeps the empty-history hint hidden while a load
    // runs.
    isRefreshing.value = true
    // Nothing is updated when the call fails, so the messages already shown stay on screen.
    SyncRepository.getSupportHistory().onSuccess { res ->
        messages.value = res.messages
        // A null status becomes "", which the header treats as an open ticket.
        ticketStatus.value = res.ticketStatus.orEmpty()
        activeTicketId.value = res.ticketId
        // Scrolling targets the last message index, for example item 4 for five messages. The
        // guard avoids index -1 for an empty history.
        if (res.messages.isNotEmpty()) listState.requestScrollToItem(res.messages.lastIndex)
    }
    // The flag is cleared whether the history call succeeded or failed.
    isRefreshing.value = false
}
