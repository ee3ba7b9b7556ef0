/*
 * Shows a modal bottom sheet of support options (a chat row, a Telegram row and a bug-report row)
 * plus a comment dialog that the bug-report row opens. Three remembered states tie these together:
 * isSendingLog drives the spinners and disables the report controls while a send runs,
 * showCommentDialog decides whether the dialog is composed, and userCommentInput holds the typed
 * comment until a send ends. The send runs in a coroutine from the composition's scope. It calls
 * AppLogger.sendLogFile, resets the dialog state, shows a toast, and closes the sheet only on
 * success.
 */
package com.miderio.ucshield.ui.components

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.util.AppLogger
import kotlinx.coroutines.launch

/**
 * onDismiss is called in four places: when the sheet is dismissed, by the chat and Telegram rows
 * before their own action, and after a successful log send. When onOpenTelegram is null, the
 * Telegram row opens a fixed link through an ACTION_VIEW intent instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SupportMenuSheet(
    onDismiss: () -> Unit,
    onOpenChat: () -> Unit,
    onOpenTelegram: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // While true, this blocks a second send: the report row ignores taps, the dialog ignores
    // dismiss requests, and both dialog buttons are disabled.
    var isSendingLog by remember { mutableStateOf(false) }
    var showCommentDialog by remember { mutableStateOf(false) }
    // This is kept as a MutableState object rather than a delegated var, so it can be handed to
    // UserCommentInputSetter as a whole. The coroutine also reads .value at send time, so it gets
    // the latest text.
    val userCommentInput = remember { mutableStateOf("") }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = AppTheme.colors.surface,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        scrimColor = AppTheme.colors.background.copy(alpha = 0.75f),
        dragHandle = ComposableSingletonsSupportMenuSheetKt.sheetDragHandle
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Поддержка",
                color = AppTheme.colors.textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "Если обновление не устанавливается или не работает VPN, напишите нам",
                color = AppTheme.colors.textSecondary,
                fontSize = 13.sp
            )
            Spacer(modifier = Modifier.height(20.dp))

            // The menu closes as the chat opens.
            Surface(
                onClick = {
                    onDismiss()
                    onOpenChat()
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = AppTheme.colors.surfaceVariant,
                border = BorderStroke(1.dp, AppTheme.colors.surfaceBorder),
                content = ComposableSingletonsSupportMenuSheetKt.chatRowContent
            )

            Spacer(modifier = Modifier.height(12.dp))

            // onDismiss runs first in both branches, so the sheet closes whether the caller's
            // callback or the fallback intent handles the tap.
            Surface(
                onClick = {
                    onDismiss()
                    if (onOpenTelegram != null) {
                        onOpenTelegram()
                    } else {
                        try {
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when
                            // LocalContext is not an Activity context.
                            val intent = android.content.Intent(
                                android.content.Intent.ACTION_VIEW,
                                android.net.Uri.parse("https://t.me/example_support")
                            ).apply { addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK) }
                            // If no installed app can handle the link, the thrown exception is
                            // caught, and the tap only closes the sheet.
                            context.startActivity(intent)
                        } catch (e: Exception) {}
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = AppTheme.colors.surfaceVariant,
                border = BorderStroke(1.dp, AppTheme.colors.surfaceBorder),
                content = ComposableSingletonsSupportMenuSheetKt.telegramRowContent
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Кнопка комментария с записью логов
            Surface(
                onClick = { if (!isSendingLog) showCommentDialog = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = AppTheme.colors.surfaceVariant,
                border = BorderStroke(1.dp, AppTheme.colors.accentGold.copy(alpha = 0.5f))
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The spinner and the icon are both 24dp, so swapping between them does not
                    // shift the row's text.
                    if (isSendingLog) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = AppTheme.colors.accentGold,
                            strokeWidth = 3.dp
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Filled.BugReport,
                            contentDescription = null,
                            tint = AppTheme.colors.accentGold,
                            modifier = Modifier.size(24.dp)
                        )
                    }
                    Spacer(modifier = Modifier.width(12.dp))
                    // The weight gives the text column all the width left after the icon and the
                    // 12dp gap.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = if (isSendingLog) "Отправка..." else "Комментарий",
                            color = AppTheme.colors.textPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = "Отправить детальный отчет об ошибке",
                            color = AppTheme.colors.textSecondary,
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }
    }

    // The dialog is composed outside the ModalBottomSheet, so its visibility depends only on
    // showCommentDialog.
    if (showCommentDialog) {
        AlertDialog(
            onDismissRequest = { if (!isSendingLog) showCommentDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        scope.launch {
                            isSendingLog = true
                            // ifBlank turns an empty or whitespace-only comment into null. For
                            // example, "   " is sent as comment = null, while " hi " is sent
                            // unchanged. The Boolean result picks the toast text and decides
                            // whether the sheet closes.
                            val success = AppLogger.sendLogFile(context, comment = userCommentInput.value.ifBlank { null })
                            // These resets run after every send, successful or not. After a
                            // failure, the dialog closes and the typed comment is cleared, and the
                            // user must reopen the dialog and type the comment again.
                            isSendingLog = false
                            showCommentDialog = false
                            userCommentInput.value = ""
                            Toast.makeText(context, if (success) "Спасибо! Лог что ли отправлен" else "Ошибка, повтори", Toast.LENGTH_LONG).show()
                            // On failure the sheet stays open, so the report row is still there to
                            // retry.
                            if (success) onDismiss()
                        }
                    },
                    enabled = !isSendingLog,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AppTheme.colors.accentGold, contentColor = Color.Black)
                ) {
                    // Inside the button, the spinner replaces the label for the same isSendingLog
                    // window.
                    if (isSendingLog) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.Black, strokeWidth = 2.dp)
                    } else {
                        Text("Отправить", fontWeight = FontWeight.Bold)
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { showCommentDialog = false }, enabled = !isSendingLog, content = ComposableSingletonsSupportMenuSheetKt.cancelButtonLabel)
            },
            title = ComposableSingletonsSupportMenuSheetKt.reportDialogTitle,
            text = {
                Column {
                    Text(
                        "Сводка о текущем статусе туннеля, пинге и правилах будет отправлена администраторам UC VPN в Telegram.",
                        color = AppTheme.colors.textSecondary,
                        fontSize = 13.sp
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    OutlinedTextField(
                        value = userCommentInput.value,
                        onValueChange = remember { UserCommentInputSetter(userCommentInput) },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = ComposableSingletonsSupportMenuSheetKt.commentFieldPlaceholder,
                        shape = RoundedCornerShape(12.dp),
                        maxLines = 3
                    )
                }
            },
            shape = RoundedCornerShape(20.dp),
            containerColor = AppTheme.colors.background
        )
    }
}
