package com.miderio.ucshield.ui.components

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.miderio.ucshield.data.AdminOverviewResponse
import com.miderio.ucshield.data.AdminServerDetail
import com.miderio.ucshield.data.AdminTicketItem
import com.miderio.ucshield.data.AdminUserCard
import com.miderio.ucshield.data.SupportMessageItem
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * The admin panel the dashboard opens for an admin: platform overview and user actions, servers,
 * support tickets. All its state lives here and is handed to the list body and the dialogs.
 * Its fixed labels come from ComposableSingletonsAdminPanelSheetKt.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminPanelSheet(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    val currentTab = remember { mutableStateOf(AdminPanelTab.USERS) }
    val isLoadingOverview = remember { mutableStateOf(false) }
    val overviewData = remember { mutableStateOf<AdminOverviewResponse?>(null) }
    val isLoadingServers = remember { mutableStateOf(false) }
    val serversList = remember { mutableStateOf<List<AdminServerDetail>>(emptyList()) }
    val isLoadingTickets = remember { mutableStateOf(false) }
    val ticketsList = remember { mutableStateOf<List<AdminTicketItem>>(emptyList()) }
    val searchQuery = remember { mutableStateOf("") }
    val isSearching = remember { mutableStateOf(false) }
    val selectedUser = remember { mutableStateOf<AdminUserCard?>(null) }
    val isExecutingAction = remember { mutableStateOf(false) }
    val balanceInput = remember { mutableStateOf("") }
    val daysInput = remember { mutableStateOf("") }
    val msgInput = remember { mutableStateOf("") }
    val newHost = remember { mutableStateOf("") }
    val newSshPort = remember { mutableStateOf("22") }
    val newSshUser = remember { mutableStateOf("root") }
    val newSshPass = remember { mutableStateOf("") }
    val newAwgPort = remember { mutableStateOf("41031") }
    val newName = remember { mutableStateOf("") }
    val newDesc = remember { mutableStateOf("") }
    val showPassword = remember { mutableStateOf(false) }
    val isDeployingServer = remember { mutableStateOf(false) }
    val showAddServerDialog = remember { mutableStateOf(false) }
    val editDescValue = remember { mutableStateOf("") }
    val serverToEditDesc = remember { mutableStateOf<AdminServerDetail?>(null) }
    val serverToDelete = remember { mutableStateOf<AdminServerDetail?>(null) }
    val selectedTicketUser = remember { mutableStateOf<AdminTicketItem?>(null) }
    val isLoadingMessages = remember { mutableStateOf(false) }
    val ticketMessages = remember { mutableStateOf<List<SupportMessageItem>>(emptyList()) }
    val adminFullscreenImageUrl = remember { mutableStateOf<String?>(null) }
    val adminSelectedImageUri = remember { mutableStateOf<Uri?>(null) }
    val ticketReplyInput = remember { mutableStateOf("") }
    val isSendingReply = remember { mutableStateOf(false) }
    val currentAdminTicketFilter = remember { mutableStateOf("open") }
    val adminImagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) adminSelectedImageUri.value = uri
    }

    // The overview (users tab) loads on open; the other tabs load when chosen.
    LaunchedEffect(Unit) {
        refreshOverview(scope, context, isLoadingOverview, overviewData)
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = AppTheme.colors.surface,
        dragHandle = ComposableSingletonsAdminPanelSheetKt.dragHandle
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp),
            contentPadding = PaddingValues(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = AdminPanelSheetLazyContent(
                currentTab, scope, context, isLoadingOverview, overviewData, isLoadingServers, serversList,
                isLoadingTickets, ticketsList, searchQuery, isSearching, selectedUser, isExecutingAction,
                balanceInput, daysInput, msgInput, newHost, newSshPort, newSshUser, newSshPass, newAwgPort,
                newName, newDesc, showAddServerDialog, editDescValue, serverToEditDesc, serverToDelete,
                selectedTicketUser, isLoadingMessages, ticketMessages, adminFullscreenImageUrl,
                adminSelectedImageUri, adminImagePicker, ticketReplyInput, isSendingReply, currentAdminTicketFilter
            )
        )
    }

    // The dialogs with input fields take the screen's width less a margin, not the platform's
    // narrow default (the form puts fields side by side).
    val formDialog = DialogProperties(usePlatformDefaultWidth = false)

    if (showAddServerDialog.value) {
        AlertDialog(
            onDismissRequest = AddServerDialogDismissAction(isDeployingServer, showAddServerDialog),
            confirmButton = {
                AddServerButton(
                    scope, context, newHost, newSshPass, isDeployingServer, newSshPort, newSshUser, newAwgPort,
                    newName, newDesc, showAddServerDialog, isLoadingServers, serversList, isLoadingOverview, overviewData
                )
            },
            dismissButton = { CancelButton(showAddServerDialog, isDeployingServer) },
            title = ComposableSingletonsAdminPanelSheetKt.addServerTitle,
            text = { AdminAddServerForm(newHost, newSshPort, newSshUser, newSshPass, showPassword, newAwgPort, newName, newDesc, isDeployingServer)() },
            containerColor = AppTheme.colors.surface,
            modifier = Modifier.padding(horizontal = 16.dp),
            properties = formDialog
        )
    }

    serverToEditDesc.value?.let { srv ->
        AlertDialog(
            onDismissRequest = ClearServerToEditDesc(serverToEditDesc),
            confirmButton = {
                UpdateDescButton(srv, editDescValue, scope, context, isLoadingServers, serversList, isLoadingOverview, overviewData, serverToEditDesc)()
            },
            dismissButton = { CancelEditDescButton(serverToEditDesc)() },
            title = { Text("✏️ ${srv.name}") },
            text = {
                OutlinedTextField(
                    value = editDescValue.value,
                    onValueChange = EditDescValueSetter(editDescValue),
                    modifier = Modifier.fillMaxWidth(),
                    label = ComposableSingletonsAdminPanelSheetKt.descriptionLabel,
                    singleLine = true
                )
            },
            containerColor = AppTheme.colors.surface,
            modifier = Modifier.padding(horizontal = 16.dp),
            properties = formDialog
        )
    }

    serverToDelete.value?.let { srv ->
        AlertDialog(
            onDismissRequest = { setServerToDelete(serverToDelete, null) },
            confirmButton = {
                TextButton(
                    onClick = {
                        handleServerAction(scope, context, isLoadingServers, serversList, isLoadingOverview, overviewData, srv.serverId, "delete")
                        setServerToDelete(serverToDelete, null)
                    },
                    content = ComposableSingletonsAdminPanelSheetKt.deleteLabel
                )
            },
            dismissButton = {
                TextButton(onClick = { setServerToDelete(serverToDelete, null) }, content = ComposableSingletonsAdminPanelSheetKt.cancelLabel)
            },
            title = ComposableSingletonsAdminPanelSheetKt.deleteServerTitle,
            text = { Text("${srv.name} (${srv.host}) будет удалён из списка.") },
            containerColor = AppTheme.colors.surface
        )
    }

    // A tapped screenshot, over everything; a tap anywhere closes it.
    adminFullscreenImageUrl.value?.let { url ->
        Dialog(onDismissRequest = { adminFullscreenImageUrl.value = null }) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .clickable { adminFullscreenImageUrl.value = null },
                contentAlignment = Alignment.Center
            ) {
                AsyncImage(model = url, contentDescription = "Скриншот", modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.Fit)
            }
        }
    }
}
