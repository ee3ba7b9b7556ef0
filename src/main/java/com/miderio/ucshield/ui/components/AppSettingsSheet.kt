/*
 * Shows a modal bottom sheet of app and tunnel settings, plus a help dialog for Quick Settings
 * tiles. Theme, tunnel status and sync options are collected from ThemeManager, UcTunnelManager
 * and SyncRepository flows as Compose State. Those State handles go unread into
 * LazySettingsContent, which builds the list items. A remembered flag, shared between that content
 * and this function, decides whether the help dialog is shown. expandStatusBar opens the system
 * shade through reflection and shows a toast if every attempt fails.
 */
package com.miderio.ucshield.ui.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miderio.ucshield.data.ServerItem
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.UcTunnelManager
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.ThemeManager

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppSettingsSheet(
    activeServer: ServerItem?,
    onDismiss: () -> Unit,
    onLogout: (() -> Unit)? = null,
    onOpenTunnelConfig: (() -> Unit)? = null
) {
    val context = LocalContext.current
    // The scope is tied to this composition, so coroutines launched in it from the list content
    // are cancelled when the sheet leaves the screen.
    val scope = rememberCoroutineScope()
    
    // The State handles themselves are passed on rather than their values, so each value is read
    // inside LazySettingsContent where it is used.
    val isDark = ThemeManager.isDarkTheme.collectAsState()
    val userFontScale = ThemeManager.userFontScale.collectAsState()
    
    val tunnelStatus = UcTunnelManager.status.collectAsState()
    val routingMode = SyncRepository.routingMode.collectAsState()
    val dnsMode = SyncRepository.dnsMode.collectAsState()
    val watchdogEnabled = SyncRepository.networkWatchdogEnabled.collectAsState()
    val bootAutoStartEnabled = SyncRepository.bootAutoStartEnabled.collectAsState()
    val autoRenewEnabled = SyncRepository.autoRenew.collectAsState()
    
    val profile = SyncRepository.cachedProfile.collectAsState()
    
    // Declared here instead of inside the list because the dialog that reads it is composed
    // outside the sheet, while the list content needs it to open the dialog.
    val showQsTileHelpDialog = remember { mutableStateOf(false) }
    
    // Skipping the partial state makes the sheet open straight to full height and collapse
    // directly to dismissed.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = AppTheme.colors.surface,
        scrimColor = AppTheme.colors.background.copy(alpha = 0.75f),
        dragHandle = ComposableSingletonsAppSettingsSheetKt.dragHandle
    ) {
        // The column takes at most 90% of the sheet's available height. The header and spacer are
        // measured first, and the weighted list gets whatever height is left.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.9f)
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ── Шапка модального листа ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // In dark theme the title uses the light gold colour, otherwise the primary
                // colour.
                val textColor = if (AppTheme.colors.isDark) AppTheme.colors.lightGold else AppTheme.colors.primary
                Text(
                    text = "⚙️ Настройки и туннель",
                    color = textColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                // The close icon uses the same onDismiss callback as a swipe or scrim tap, so both
                // paths close the sheet the same way.
                androidx.compose.material3.IconButton(
                    onClick = onDismiss,
                    content = ComposableSingletonsAppSettingsSheetKt.closeIcon
                )
            }

            Spacer(Modifier.height(10.dp))

            // weight(1f) gives the list a bounded height inside the Column, so it scrolls within
            // the sheet instead of pushing past it.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = LazySettingsContent(
                    isDark = isDark,
                    userFontScale = userFontScale,
                    tunnelStatus = tunnelStatus,
                    currentRoutingMode = routingMode,
                    onOpenTunnelConfig = OpenTunnelConfigAction(onOpenTunnelConfig),
                    currentDnsMode = dnsMode,
                    profile = profile,
                    scope = scope,
                    context = context,
                    watchdogEnabled = watchdogEnabled,
                    bootAutoStartEnabled = bootAutoStartEnabled,
                    autoRenewEnabled = autoRenewEnabled,
                    showQsTileHelpDialog = showQsTileHelpDialog
                )
            )
        }
    }

    // Диалог инструкции по использованию плиток Quick Settings
    if (showQsTileHelpDialog.value) {
        // The dialog sits outside ModalBottomSheet, so it is composed in addition to the sheet
        // rather than inside its content. A tap outside and the text button both use
        // DismissQsTileHelp with the flag only, while the confirm button also receives the
        // context.
        androidx.compose.material3.AlertDialog(
            onDismissRequest = DismissQsTileHelp(showQsTileHelpDialog),
            confirmButton = {
                Button(
                    onClick = CloseQsTileHelp(context, showQsTileHelpDialog),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppTheme.colors.buttonBackground,
                        contentColor = AppTheme.colors.buttonText
                    ),
                    content = ComposableSingletonsAppSettingsSheetKt.openShadeLabel
                )
            },
            dismissButton = {
                TextButton(
                    onClick = DismissQsTileHelp(showQsTileHelpDialog),
                    content = ComposableSingletonsAppSettingsSheetKt.qsTileHelpDismissLabel
                )
            },
            title = ComposableSingletonsAppSettingsSheetKt.qsTileHelpTitle,
            text = ComposableSingletonsAppSettingsSheetKt.qsTileHelpText,
            shape = RoundedCornerShape(16.dp),
            containerColor = AppTheme.colors.surface
        )
    }
}

/**
 * Tries to expand the quick settings panel, falls back to the notifications panel, and shows a
 * toast if neither works. Any exception from the lookup, the fallback or a null service lands in
 * the outer catch. An example is a NullPointerException from Method.invoke on a null target.
 */
internal fun expandStatusBar(context: Context) {
    try {
        // "statusbar" is not a public Context constant, so lint's WrongConstant check is silenced
        // for this lookup.
        @Suppress("WrongConstant")
        val statusbarservice = context.getSystemService("statusbar")
        val statusbarManager = Class.forName("android.app.StatusBarManager")
        try {
            // A NoSuchMethodException from getMethod, or an InvocationTargetException from invoke
            // (for example a wrapped SecurityException), sends control to the notifications-panel
            // fallback.
            val expand = statusbarManager.getMethod("expandSettingsPanel")
            expand.invoke(statusbarservice)
        } catch (e: Exception) {
            val expand = statusbarManager.getMethod("expandNotificationsPanel")
            expand.invoke(statusbarservice)
        }
    } catch (e: Exception) {
        // This is the last resort when reflection fails; the toast asks the user to swipe the
        // shade down from the top of the screen.
        android.widget.Toast.makeText(context, "Смахните шторку сверху экрана", android.widget.Toast.LENGTH_SHORT).show()
    }
}
