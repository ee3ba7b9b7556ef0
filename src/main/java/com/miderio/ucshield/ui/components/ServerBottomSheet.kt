/*
 * Shows a modal bottom sheet listing VPN servers with a fixed automatic-best entry on top, live
 * ping status for each row and a refresh button. Ping results come from the shared
 * ServerPingChecker state flow, so rows recolour as measurements arrive without this composable
 * holding any ping state itself. A check starts once whenever a non-empty server list is passed
 * in, and again on each refresh tap. Tapping a row saves its id in SyncRepository, reports it to
 * the caller and then closes the sheet.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.data.ServerItem
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.ServerPingChecker
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.ErrorRed
import com.miderio.ucshield.ui.theme.MoonInactiveChipBg
import com.miderio.ucshield.ui.theme.MoonRoyalPurple
import com.miderio.ucshield.ui.theme.SuccessGreen
import com.miderio.ucshield.ui.theme.WarningYellow

import kotlinx.coroutines.launch

/**
 * Renders the server picker; selectedServerId may be null, in which case no row is highlighted,
 * and onDismiss is called both on outside dismissal and after any row is picked.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ServerBottomSheet(
    servers: List<ServerItem>,
    selectedServerId: String?,
    onSelectServer: (ServerItem) -> Unit,
    onDismiss: () -> Unit
) {
    // The refresh button's onClick is not a coroutine, so the suspending ping check is launched
    // here; jobs in this scope are cancelled when the sheet leaves composition.
    val scope = rememberCoroutineScope()
    // Collecting the checker's results makes every row recompose when any server's ping entry
    // changes, keyed by server id.
    val pingResultsMap by ServerPingChecker.pingResults.collectAsState()
    // Skipping the half-open state makes the sheet open straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Keyed on the list, so a new server list restarts the check and an unchanged one does not
    // re-ping on recomposition; an empty list starts nothing.
    LaunchedEffect(servers) {
        if (servers.isNotEmpty()) {
            ServerPingChecker.checkAllServers(servers)
        }
    }

    // The auto entry is always placed first, and any incoming server already carrying the auto id
    // is dropped so it is not listed twice; for servers [A, B] the rows are [auto, A, B].
    val allItemsToDisplay = remember(servers) {
        listOf(ServerPingChecker.AUTO_BEST_SERVER) + servers.filter { it.id != ServerPingChecker.AUTO_BEST_ID }
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = AppTheme.colors.surface,
        scrimColor = AppTheme.colors.background.copy(alpha = 0.7f),
        dragHandle = ComposableSingletonsServerBottomSheetKt.dragHandle
    ) {
        // Navigation bar padding keeps the last rows above the system navigation area.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp)
                .padding(bottom = 32.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "ВЫБОР ЛОКАЦИИ SHIELD",
                    color = AppTheme.colors.lightGold,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.8.sp
                )

                // Refresh reuses the same servers list as the automatic check, but unlike that
                // check it does not skip an empty list.
                IconButton(
                    onClick = { scope.launch { ServerPingChecker.checkAllServers(servers) } },
                    modifier = Modifier.size(34.dp),
                    content = ComposableSingletonsServerBottomSheetKt.refreshPingIcon
                )
            }

            Spacer(Modifier.height(14.dp))

            // With no servers the message replaces the whole list, so the auto entry is shown only
            // when at least one real server exists.
            if (servers.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "Список серверов пуст или подписка не активна",
                        color = AppTheme.colors.textSecondary,
                        fontSize = 14.sp
                    )
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    items(allItemsToDisplay) { server ->
                        val isSelected = server.id == selectedServerId
                        val isAuto = server.id == ServerPingChecker.AUTO_BEST_ID
                        val pingResult = pingResultsMap[server.id]

                        // Branch order matters: auto is tested first so it never takes a ping
                        // colour, and an in-progress check shows yellow even if an older result
                        // exists. For an online server, 79 ms gives green, 80 and 150 give yellow,
                        // 151 gives red, and a missing ping value also gives red.
                        val statusColor = when {
                            isAuto -> AppTheme.colors.accentGold
                            pingResult?.isChecking == true -> WarningYellow
                            pingResult == null -> WarningYellow
                            pingResult.isOnline == false -> ErrorRed
                            else -> {
                                val ping = pingResult.pingMs
                                if (ping != null && ping < 80) SuccessGreen
                                else if (ping != null && ping <= 150) WarningYellow
                                else ErrorRed
                            }
                        }

                        // Mirrors the colour branches, except an online server with no ping value
                        // shows a dash while its marker is red.
                        val pingText = when {
                            isAuto -> "Авто ⚡"
                            pingResult?.isChecking == true -> "Замер..."
                            pingResult == null -> "—"
                            pingResult.isOnline == false -> "Офлайн"
                            pingResult.pingMs == null -> "—"
                            else -> "${pingResult.pingMs} мс"
                        }

                        // Selection changes background, border width and border colour, each with
                        // separate dark and light theme values.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(14.dp))
                                .background(
                                    if (isSelected) {
                                        if (AppTheme.colors.isDark) AppTheme.colors.primaryContainer.copy(alpha = 0.5f) else MoonInactiveChipBg
                                    } else {
                                        if (AppTheme.colors.isDark) AppTheme.colors.background else AppTheme.colors.surface
                                    }
                                )
                                .border(
                                    width = if (isSelected) 1.5.dp else 1.dp,
                                    color = if (isSelected) {
                                        if (AppTheme.colors.isDark) AppTheme.colors.accentGold else MoonRoyalPurple
                                    } else {
                                        AppTheme.colors.surfaceBorder
                                    },
                                    shape = RoundedCornerShape(14.dp)
                                )
                                .clickable {
                                    // The id is stored before the callback and dismissal, so the
                                    // repository already holds the new choice when the caller
                                    // reacts; picking the auto row stores the auto id.
                                    SyncRepository.setSelectedServerId(server.id)
                                    onSelectServer(server)
                                    onDismiss()
                                }
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Цветной маркер пинга слева
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .clip(CircleShape)
                                    .background(statusColor)
                            )

                            Spacer(Modifier.width(10.dp))

                            // Weight gives the name column all width left after the marker and
                            // ping text, so long names are cut with an ellipsis instead of pushing
                            // the ping off the row.
                            Column(
                                modifier = Modifier.weight(1f)
                            ) {
                                Text(
                                    text = server.name,
                                    color = if (isAuto) AppTheme.colors.lightGold else AppTheme.colors.textPrimary,
                                    fontSize = 14.sp,
                                    fontWeight = if (isAuto || isSelected) FontWeight.Bold else FontWeight.Medium,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                                // Only the auto row gets the second descriptive line, which makes
                                // it taller than the server rows.
                                if (isAuto) {
                                    Text(
                                        text = "Автоматический выбор самой быстрой локации",
                                        color = AppTheme.colors.textSecondary,
                                        fontSize = 11.sp
                                    )
                                }
                            }

                            Spacer(Modifier.width(8.dp))

                            // Текст с пингом справа
                            Text(
                                text = pingText,
                                color = statusColor,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold
                            )

                            // The check mark and its spacer appear only on the selected row, and
                            // its tint matches that row's border colour.
                            if (isSelected) {
                                Spacer(Modifier.width(8.dp))
                                Icon(
                                    imageVector = Icons.Default.CheckCircle,
                                    contentDescription = "Выбран",
                                    modifier = Modifier.size(18.dp),
                                    tint = if (AppTheme.colors.isDark) AppTheme.colors.accentGold else MoonRoyalPurple
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
