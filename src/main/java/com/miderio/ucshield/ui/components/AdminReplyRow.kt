/*
 * Builds the admin's reply bar for a support ticket as a lazy list item: an image-pick button, a
 * single-line text field and a send button in one row. All state lives in MutableState holders
 * owned by the caller. The row reads them to render and hands them to the action objects, so
 * typing, picking an image and sending all write to the caller's state directly.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.data.AdminTicketItem
import com.miderio.ucshield.data.SupportMessageItem
import com.miderio.ucshield.ui.theme.AppTheme

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.AdminReplyRow(
    adminImagePicker: ManagedActivityResultLauncher<String, Uri?>,
    ticketReplyInput: MutableState<String>,
    scope: CoroutineScope,
    selectedTicketUser: MutableState<AdminTicketItem?>,
    adminSelectedImageUri: MutableState<Uri?>,
    context: Context,
    isSendingReply: MutableState<Boolean>,
    ticketMessages: MutableState<List<SupportMessageItem>>,
    isLoadingTickets: MutableState<Boolean>,
    ticketsList: MutableState<List<AdminTicketItem>>,
) {
    // Fills the item width, and children are centred vertically so the 42 dp icon button lines up
    // with the text field.
    Row(modifier = Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = LaunchImagePicker(adminImagePicker), modifier = Modifier.size(42.dp)) { Icon(Icons.Default.AddPhotoAlternate, "Image", tint = Color.Gray, modifier = Modifier.size(26.dp)) }
        Spacer(modifier = Modifier.width(4.dp))
        // weight(1f) gives the field whatever width the icon button, spacers and send button
        // leave. remember keeps a single change handler across recompositions instead of building
        // a new one on each pass.
        OutlinedTextField(value = ticketReplyInput.value, onValueChange = remember { ReplyInputChange(ticketReplyInput) }, modifier = Modifier.weight(1f), singleLine = true, shape = RoundedCornerShape(12.dp), placeholder = { Text("Ваше сообщение...", color = Color(0xFF6B7280), fontSize = 12.sp) })
        Spacer(modifier = Modifier.width(8.dp))
        // Enabled only when no send is running and there is something to send. Blank text with no
        // image leaves the button disabled, while blank text with a picked image enables it. The
        // container colour switches on AppTheme.colors.isDark.
        Button(onClick = SendTicketReplyAction(scope, selectedTicketUser, ticketReplyInput, adminSelectedImageUri, context, isSendingReply, ticketMessages, isLoadingTickets, ticketsList), enabled = !isSendingReply.value && (ticketReplyInput.value.isNotBlank() || adminSelectedImageUri.value != null), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(if (AppTheme.colors.isDark) 0xFFFFD700 else 0xFFB45309), contentColor = Color.Black), content = { ReplyButtonLabel(isSendingReply) })
    }
}
