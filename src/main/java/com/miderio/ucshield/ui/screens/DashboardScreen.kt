/*
 * Draws the main dashboard as one composable that reads profile, tunnel, ping and device-limit
 * flows from SyncRepository, UcTunnelManager and ServerPingChecker, and recomposes whenever any of
 * them emits. On entering composition it asks for the notification permission on newer Android,
 * starts a profile sync, and pings servers whenever the server list or the chosen server changes.
 * The visible part is one scrolling column: header, subscription card, trial button, connect
 * medallion, live traffic, server picker, routing modes and the about panel. Every sheet and
 * dialog is composed after that column inside the same BoxWithConstraints, so it draws on top.
 * Each overlay is gated by a remembered boolean or URL holder that the click actions receive.
 */
package com.miderio.ucshield.ui.screens

import android.app.Activity
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HeadsetMic
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.ServerPingChecker
import com.miderio.ucshield.tunnel.SubExpirationNotifier
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.tunnel.UcTunnelManager
import com.miderio.ucshield.ui.components.AboutDialog
import com.miderio.ucshield.ui.components.AdminPanelSheet
import com.miderio.ucshield.ui.components.AppSettingsSheet
import com.miderio.ucshield.ui.components.CircularMedallion
import com.miderio.ucshield.ui.components.GamingStabilityDialog
import com.miderio.ucshield.ui.components.InAppPaymentDialog
import com.miderio.ucshield.ui.components.ReferralSheet
import com.miderio.ucshield.ui.components.ServerBottomSheet
import com.miderio.ucshield.ui.components.SupportChatSheet
import com.miderio.ucshield.ui.components.SupportMenuSheet
import com.miderio.ucshield.ui.components.TariffsBottomSheet
import com.miderio.ucshield.ui.components.TunnelConfigSheet
import com.miderio.ucshield.ui.components.getAppVersionCode
import com.miderio.ucshield.ui.components.getAppVersionName
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.MoonLightSurfaceBorder
import com.miderio.ucshield.ui.theme.errorRed
import com.miderio.ucshield.ui.theme.moonAccentPurple
import com.miderio.ucshield.ui.theme.moonInactiveChipBg
import com.miderio.ucshield.ui.theme.moonInactiveChipBorder
import com.miderio.ucshield.ui.theme.moonLightBackground
import com.miderio.ucshield.ui.theme.moonLightBgGradientEnd
import com.miderio.ucshield.ui.theme.moonLightBgGradientStart
import com.miderio.ucshield.ui.theme.moonLightSurface
import com.miderio.ucshield.ui.theme.moonRoyalPurple
import com.miderio.ucshield.ui.theme.successGreen
import com.miderio.ucshield.ui.theme.warningYellow
import kotlinx.coroutines.launch

/**
 * onLogout is not called here; it is handed unchanged to both AppSettingsSheet and AboutDialog.
 * All other navigation stays inside this screen as overlays.
 */
@Composable
fun DashboardScreen(onLogout: () -> Unit) {
    // The context is used for the permission check, toasts and the version lookup, and it is
    // passed into the click actions that need to show toasts or start activities.
    val context = LocalContext.current
    // The scope belongs to this composition, so coroutines that click actions launch in it (trial,
    // payment dismiss, device unlink, retry) are cancelled when the dashboard leaves composition.
    val scope = rememberCoroutineScope()
    
    // profile stays null until the repository has a cached or synced value. Every read below
    // therefore has a fallback, such as 0 ₽, an empty server list or the placeholder server title.
    val profile by SyncRepository.cachedProfile.collectAsState()
    // The State object itself is kept, not just the delegate, because SelectRoutingModeAction
    // takes the holder and can read the status when the chip is tapped rather than the value
    // captured at composition.
    val tunnelStatusState = UcTunnelManager.status.collectAsState()
    val tunnelStatus by tunnelStatusState
    val trafficStats by UcTunnelManager.stats.collectAsState()
    // As with the status, the raw State holder is kept so DashboardErrorMessage can read the
    // message itself inside the animated block.
    val errorMessageState = UcTunnelManager.errorMessage.collectAsState()
    val errorMessage by errorMessageState
    // pingResults is a map keyed by server id. Only the selected server's entry is read, for the
    // dot colour and ping text of the server selector.
    val pingResults by ServerPingChecker.pingResults.collectAsState()

    // Each flag is kept as a state holder, which the dashboard's action classes take, and read
    // through a delegate.
    val showAdminPanelSheetState = remember { mutableStateOf(false) }
    // This is a read-only delegate. The only code that changes it is the admin title's click
    // action and the admin sheet's dismiss action, both of which receive the holder.
    val showAdminPanelSheet by showAdminPanelSheetState
    
    // Bottom Sheets visibility states
    val showServerSelectionState = remember { mutableStateOf(false) }
    // A var delegate, unlike most flags here, because the server sheet's callbacks further down
    // assign it directly instead of going through an action class.
    var showServerSelection by showServerSelectionState
    val showTariffsState = remember { mutableStateOf(false) }
    val showTariffs by showTariffsState
    val showReferralState = remember { mutableStateOf(false) }
    val showReferral by showReferralState
    val showSupportMenuState = remember { mutableStateOf(false) }
    val showSupportMenu by showSupportMenuState
    val showAppSettingsState = remember { mutableStateOf(false) }
    val showAppSettings by showAppSettingsState
    // No delegate is taken, since this screen never reads the flag itself. The trial click action
    // and ActivateTrialLabel share this one holder.
    val isTrialButtonLoadingState = remember { mutableStateOf(false) }
    val showHeadUnitDialogState = remember { mutableStateOf(false) }
    val showHeadUnitDialog by showHeadUnitDialogState
    val showGamingStabilityDialogState = remember { mutableStateOf(false) }
    // A var delegate, because the gaming dialog's onDismiss lambda at the end writes false
    // straight into it.
    var showGamingStabilityDialog by showGamingStabilityDialogState
    val showTunnelConfigSheetState = remember { mutableStateOf(false) }
    val showTunnelConfigSheet by showTunnelConfigSheetState
    val showAboutDialogState = remember { mutableStateOf(false) }
    val showAboutDialog by showAboutDialogState
    val showSupportChatState = remember { mutableStateOf(false) }
    val showSupportChat by showSupportChatState
    
    // null means no payment dialog. A non-null URL, set through SetActivePaymentUrlAction from the
    // tariffs sheet, composes InAppPaymentDialog with that URL.
    val activePaymentUrlState = remember { mutableStateOf<String?>(null) }
    val activePaymentUrl by activePaymentUrlState

    // Both previous counts start as null, so the first profile only records a baseline and shows
    // no toast. For example, a first profile with 2 unread gives no toast, a later 3 does, and a
    // drop back to 1 does not.
    val prevUnreadSupport = remember { mutableStateOf<Int?>(null) }
    val prevAdminSupport = remember { mutableStateOf<Int?>(null) }

    // This is non-null while the account is over its device limit. It drives the blocking dialog
    // at the end of the screen, which lists the linked devices.
    val blockedState by SyncRepository.deviceLimitState.collectAsState()
    // The saved selection can be a server id, a server name, or the AUTO_BEST_ID marker.
    // selectedServer below resolves all three cases.
    val savedSelectedServerId by SyncRepository.selectedServerId.collectAsState()
    val savedRoutingMode by SyncRepository.routingMode.collectAsState()
    // currentServer is the server the tunnel actually connected to. The header title uses it to
    // show the concrete server when the auto option is selected.
    val activeConnectedServer by UcTunnelManager.currentServer.collectAsState()

    // With no profile, the list is empty, so every find below yields null and the ping effects
    // skip their work.
    val servers = profile?.servers ?: emptyList()

    // When the auto option is selected, the concrete server is only chosen at connect time, in the
    // VPN launcher's result handler.
    val isAutoOption = savedSelectedServerId == ServerPingChecker.AUTO_BEST_ID
    // Resolution order: the AUTO_BEST_SERVER placeholder for the auto marker, otherwise an id
    // match, then a name match, then the first server. For example, a saved value that matches no
    // id but equals a server's name selects that server. An unknown value falls back to the first
    // server. The result is null only when the list is empty.
    val selectedServer = if (isAutoOption) {
        ServerPingChecker.AUTO_BEST_SERVER
    } else {
        servers.find { it.id == savedSelectedServerId }
            ?: servers.find { it.name == savedSelectedServerId }
            ?: servers.firstOrNull()
    }

    // The concrete server name in the auto label appears only when auto is selected, the tunnel is
    // CONNECTED and currentServer is known. Auto while disconnected falls to the second branch and
    // shows the placeholder server's own name.
    val serverHeaderTitle = when {
        // activeConnectedServer is a delegated property, so Kotlin cannot smart-cast it after the
        // null check, and the read needs !!.
        isAutoOption && tunnelStatus == TunnelStatus.CONNECTED && activeConnectedServer != null -> {
            "⚡ Лучший сервер ⚡ (${activeConnectedServer!!.name})"
        }
        // A server without a name shows the same placeholder title as the case with no server at
        // all.
        selectedServer != null -> selectedServer.name ?: "Выберите сервер"
        else -> "Выберите сервер"
    }

    // The launcher must be registered during composition, before the effect below can launch it.
    // The permission result goes to NotificationPermissionResultHandler.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = NotificationPermissionResultHandler
    )

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Older versions
        // skip the request entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    // Both version lookups are remembered, so the package data is read once per composition
    // lifetime rather than on every recomposition.
    val currentVersionName = remember { getAppVersionName(context) }
    val currentVersionCode = remember { getAppVersionCode(context) }
    // An update is shown when the profile's version code is above the installed one, or when
    // isVersionNewer reports a newer name. For example, installed code 12 and profile code 13
    // gives true. A null profile code falls through to the name comparison alone.
    val isUpdateAvailable = (profile?.appVersionCode != null && profile!!.appVersionCode!! > currentVersionCode) ||
        SyncRepository.isVersionNewer(profile?.appVersion, currentVersionName)

    // This launcher receives the result of the system VPN consent screen. VpnConnectAction gets it
    // below, along with the same server inputs, to start the flow from the medallion.
    val vpnLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // In auto mode the target is the best server by ping. If there is none, it is the
                // first real server with a non-blank split-on or split-off config, which excludes
                // the auto entry itself. Otherwise the resolved selectedServer is used.
                val targetServer = if (isAutoOption) {
                    ServerPingChecker.getBestServer(servers)
                        ?: servers.firstOrNull { it.id != ServerPingChecker.AUTO_BEST_ID && (it.configSplitOn.isNotBlank() || it.configSplitOff.isNotBlank()) }
                } else {
                    selectedServer
                }
                // If no target can be found, for example with an empty server list, consent was
                // granted but nothing is toggled and no message is shown.
                if (targetServer != null) {
                    UcTunnelManager.toggleConnection(targetServer)
                }
            } else {
                // Any result other than RESULT_OK, such as the user cancelling the consent screen,
                // only shows a short toast. The tunnel is not touched.
                Toast.makeText(context, "Требуется разрешение на VPN для подключения", Toast.LENGTH_SHORT).show()
            }
        }
    )

    // The sync result is not read here. The updated profile reaches this screen through the
    // cachedProfile flow collected above.
    LaunchedEffect(Unit) {
        SyncRepository.syncProfile()
    }

    // Keyed on the list, so a new server list cancels a running check and starts a fresh one. An
    // empty list skips the check.
    LaunchedEffect(servers) {
        if (servers.isNotEmpty()) {
            ServerPingChecker.checkAllServers(servers)
        }
    }

    // Keyed on the resolved server, so changing the selection re-pings just that server. In auto
    // mode this is the AUTO_BEST_SERVER placeholder.
    LaunchedEffect(selectedServer) {
        selectedServer?.let {
            ServerPingChecker.checkServerPing(it)
        }
    }

    // This re-runs for every new profile value and cancels the previous run. Expiry notices and
    // unread-count toasts are therefore evaluated once per profile emission.
    LaunchedEffect(profile) {
        profile?.let { p ->
            // Проверка уведомлений об истечении подписки
            SubExpirationNotifier.checkAndNotify(
                context = context,
                subscriptionEnd = p.subscriptionEnd,
                subscriptionActive = p.subscriptionActive,
                autoRenew = p.autoRenew ?: false
            )

            // Юзерские уведомления Техподдержки
            val curUnreadSup = p.unreadSupportCount
            // The toast fires only on a strict increase from a recorded value. The holder is then
            // updated, so the same count never toasts twice.
            if (prevUnreadSupport.value != null && curUnreadSup > prevUnreadSupport.value!!) {
                Toast.makeText(context, "💬 Новый ответ от Техподдержки UC VPN!", Toast.LENGTH_LONG).show()
            }
            prevUnreadSupport.value = curUnreadSup

            // Уведомления для Администраторов
            if (p.isAdmin) {
                val curAdminUnread = p.adminUnreadTicketsCount
                if (prevAdminSupport.value != null && curAdminUnread > prevAdminSupport.value!!) {
                    Toast.makeText(context, "👑 Новое обращение в поддержку от пользователя!", Toast.LENGTH_LONG).show()
                }
                prevAdminSupport.value = curAdminUnread
            }
        }
    }

    // Dark theme uses a flat background colour. Light theme uses a three-stop vertical gradient
    // from the moon palette.
    val dynamicBg = if (AppTheme.colors.isDark) {
        Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background)
    } else {
        Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(moonLightBgGradientStart, moonLightBackground, moonLightBgGradientEnd)
                )
            )
    }

    // BoxWithConstraints exposes maxHeight for the sizing below. Its children stack in order, so
    // the canvas is drawn at the back, then the column, and every overlay after the column is
    // drawn above it.
    BoxWithConstraints(modifier = dynamicBg) {
        // Heights under 760 dp count as small. For example, a 700 dp window gets a 150 dp
        // medallion, 8 dp spacing, 8 dp card padding and 8 dp gaps. A 800 dp window gets 190, 18,
        // 12 and 14.
        val isSmallScreen = maxHeight < 760.dp
        val medallionSize = if (isSmallScreen) 150.dp else 190.dp
        val medallionSpacing = if (isSmallScreen) 8.dp else 18.dp
        val cardPadding = if (isSmallScreen) 8.dp else 12.dp
        val gap = if (isSmallScreen) 8.dp else 14.dp
        val horizontalPadding = 18.dp

        // Decorative background: watermark grid and glow
        Canvas(modifier = Modifier.fillMaxSize(), onDraw = WatermarkLayer(AppTheme.colors.isDark))

        // The column scrolls, so on short screens the lower panels can still be reached.
        // navigationBarsPadding keeps the last panel clear of the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(horizontal = horizontalPadding, vertical = gap),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header: app title on the left, balance and quick actions on the right
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = if (isSmallScreen) 4.dp else 10.dp,
                        bottom = if (isSmallScreen) 8.dp else 14.dp
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // This is false while profile is null, so the title is not clickable and shows no
                // admin line until a profile arrives.
                val isAdmin = profile?.isAdmin == true
                // weight(1f) gives the title the width left after the right-hand chips, so long
                // names ellipsize instead of pushing the chips off screen.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 6.dp)
                        .then(
                            if (isAdmin) {
                                // clip comes before clickable, so the touch ripple follows the
                                // rounded shape.
                                Modifier
                                    .clip(RoundedCornerShape(8.dp))
                                    .clickable(onClick = ShowAdminPanelSheet(showAdminPanelSheetState))
                            } else {
                                Modifier
                            }
                        )
                ) {
                    Text(
                        text = "UC VPN",
                        color = if (AppTheme.colors.isDark) AppTheme.colors.lightGold else AppTheme.colors.primary,
                        fontSize = if (isSmallScreen) 17.sp else 19.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 1.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    if (isAdmin) {
                        // Name fallback: a non-blank first name, then the username, then a fixed
                        // word. A first name made only of spaces falls through to the username.
                        val adminName = profile?.firstName?.takeIf { it.isNotBlank() }
                            ?: profile?.username
                            ?: "Админ"
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = "👑 Агент: $adminName",
                                color = Color(if (AppTheme.colors.isDark) 0xFFFFD700 else 0xFFB45309),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            // The red dot appears only while the admin has unread tickets. A
                            // missing profile counts as 0.
                            val adminUnread = profile?.adminUnreadTicketsCount ?: 0
                            if (adminUnread > 0) {
                                Spacer(modifier = Modifier.width(4.dp))
                                Box(
                                    modifier = Modifier
                                        .size(7.dp)
                                        .clip(CircleShape)
                                        .background(errorRed)
                                )
                            }
                        }
                    } else {
                        // A non-admin with a first name gets the agent label with that name.
                        // Without one, a fixed protected-mode caption is shown.
                        Text(
                            text = profile?.firstName?.let { "Агент: $it" } ?: "Защищённый режим",
                            color = AppTheme.colors.textSecondary,
                            fontSize = 11.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }

                // The right-hand group holds four tappable items spaced 12 dp apart. Each passes
                // its own state holder into its click action.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Balance chip
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (AppTheme.colors.isDark) AppTheme.colors.primaryContainer else AppTheme.colors.buttonBackground)
                            .border(
                                1.dp,
                                if (AppTheme.colors.isDark) AppTheme.colors.accentGold.copy(alpha = 0.6f) else AppTheme.colors.buttonBorder,
                                RoundedCornerShape(12.dp)
                            )
                            .clickable(onClick = ShowTariffsSheet(showTariffsState))
                            .padding(horizontal = 8.dp, vertical = 5.dp)
                    ) {
                        // toInt truncates toward zero, so a balance of 149.9 shows as 149 ₽. A
                        // null profile or balance shows 0.
                        Text(
                            text = "${profile?.balance?.toInt() ?: 0} ₽",
                            color = if (AppTheme.colors.isDark) AppTheme.colors.lightGold else AppTheme.colors.buttonText,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1
                        )
                    }

                    // Referral
                    Box(
                        modifier = Modifier
                            .size(38.dp)
                            .clip(CircleShape)
                            .background(AppTheme.colors.surface)
                            .border(1.dp, AppTheme.colors.surfaceBorderGold, CircleShape)
                            .clickable(onClick = ShowReferralSheetAction(showReferralState)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = "🎁", fontSize = 16.sp)
                    }

                    // Support
                    Box(
                        modifier = Modifier
                            .size(38.dp)
                            .clip(CircleShape)
                            .background(AppTheme.colors.surface)
                            .border(1.dp, AppTheme.colors.surfaceBorder, CircleShape)
                            .clickable(onClick = ShowSupportMenuSheetAction(showSupportMenuState)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.HeadsetMic,
                            contentDescription = "Поддержка",
                            modifier = Modifier.size(18.dp),
                            tint = AppTheme.colors.accentGold
                        )
                        // The unread dot sits at the top-end corner of the support circle and
                        // appears only for counts above 0.
                        val unreadSupport = profile?.unreadSupportCount ?: 0
                        if (unreadSupport > 0) {
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(4.dp)
                                    .size(8.dp)
                                    .clip(CircleShape)
                                    .background(errorRed)
                            )
                        }
                    }

                    // Settings
                    Box(
                        modifier = Modifier
                            .size(38.dp)
                            .clip(CircleShape)
                            .background(AppTheme.colors.surface)
                            .border(1.dp, AppTheme.colors.surfaceBorder, CircleShape)
                            .clickable(onClick = ShowSettingsSheetAction(showAppSettingsState)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Settings,
                            contentDescription = "Настройки",
                            modifier = Modifier.size(18.dp),
                            tint = AppTheme.colors.accentGold
                        )
                    }
                }
            }

            // Subscription status card
            val daysLeft = profile?.daysLeft ?: 0L
            // A missing profile counts as inactive, which puts the card into its red state.
            val isSubActive = profile?.subscriptionActive == true
            // Active with 15 or more days gives the calm colour, and active with 3 to 14 days
            // gives the amber warning. Anything else gives red: an inactive subscription, or fewer
            // than 3 days. For example, 10 active days is amber, 2 days is red, and an inactive
            // profile with 30 days is still red.
            val statusColor = if (isSubActive && daysLeft >= 3L) {
                if (daysLeft in 3L until 15L) {
                    Color(if (AppTheme.colors.isDark) 0xFFFBBF24 else 0xFFD97706)
                } else {
                    Color(if (AppTheme.colors.isDark) 0xFF10B981 else 0xFF059669)
                }
            } else {
                Color(if (AppTheme.colors.isDark) 0xFFEF4444 else 0xFFDC2626)
            }
            // The border uses the status colour at 85% alpha, so it tracks the same day thresholds
            // as the dot and the text.
            val statusBorder = statusColor.copy(alpha = 0.85f)
            // The dark card has no shadow. The light card puts shadow before clip, so the shadow
            // is drawn outside the clipped rounded area instead of being cut off.
            val subscriptionCardModifier = if (AppTheme.colors.isDark) {
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 68.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(AppTheme.colors.surface)
                    .border(1.2.dp, statusBorder, RoundedCornerShape(16.dp))
                    .padding(horizontal = 14.dp, vertical = cardPadding)
            } else {
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 68.dp)
                    .shadow(
                        elevation = 6.dp,
                        shape = RoundedCornerShape(16.dp),
                        ambientColor = moonRoyalPurple,
                        spotColor = Color(0xFF6D28D9)
                    )
                    .clip(RoundedCornerShape(16.dp))
                    .background(moonLightSurface)
                    .border(1.2.dp, statusBorder, RoundedCornerShape(16.dp))
                    .padding(horizontal = 14.dp, vertical = cardPadding)
            }

            Box(modifier = subscriptionCardModifier) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 8.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .clip(CircleShape)
                                    .background(statusColor)
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            // For an active subscription the trial flag takes precedence, so a
                            // trial shows the trial title instead of the plain active one.
                            val statusTitle = if (isSubActive) {
                                if (profile?.isTrial == true) "🎁 Пробный период" else "🛡️ Подписка активна"
                            } else {
                                "⚠️ Подписка не активна"
                            }
                            Text(
                                text = statusTitle,
                                color = if (isSubActive) {
                                    if (AppTheme.colors.isDark) AppTheme.colors.lightGold else AppTheme.colors.primary
                                } else {
                                    errorRed
                                },
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                        Spacer(modifier = Modifier.height(2.dp))
                        // The caption uses the same thresholds as statusColor, so the wording and
                        // colour always agree. For example, 5 active days reads "Обратите
                        // внимание" in amber.
                        val daysText = if (isSubActive && daysLeft >= 3L) {
                            if (daysLeft in 3L until 15L) {
                                "Осталось: $daysLeft дн. • Обратите внимание"
                            } else {
                                "Осталось: $daysLeft дн. • Всё отлично"
                            }
                        } else {
                            "Осталось: $daysLeft дн. • Срочно продлите!"
                        }
                        Text(
                            text = daysText,
                            color = statusColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }

                    // An active subscriber sees the extend label and others see the buy label.
                    // Both go to the same tariffs action.
                    val subscribeLabel = if (isSubActive) "ПРОДЛИТЬ" else "КУПИТЬ"
                    Button(
                        onClick = ShowTariffsAction(showTariffsState),
                        modifier = Modifier
                            .wrapContentWidth()
                            .heightIn(min = 34.dp),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = AppTheme.colors.buttonBackground,
                            contentColor = AppTheme.colors.buttonText
                        ),
                        border = BorderStroke(1.dp, AppTheme.colors.buttonBorder),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp)
                    ) {
                        // DashboardButtonText takes only the label, so the button's look comes
                        // from the colours and border set above.
                        DashboardButtonText(subscribeLabel)
                    }
                }
            }

            // Expiring subscription banner
            if (isSubActive && daysLeft <= 3L) {
                // The banner needs an active subscription and at most 3 days. It overlaps the
                // card's thresholds: exactly 3 days gives an amber card and the banner, 0 to 2
                // days a red card and the banner. An inactive subscription never gets the banner.
                Spacer(modifier = Modifier.height(8.dp))
                // Both vals are assigned exactly once in each branch, which Kotlin's
                // definite-assignment rules require before their use below.
                val bannerBase: Color
                val bannerAlpha: Float
                if (AppTheme.colors.isDark) {
                    bannerBase = errorRed
                    bannerAlpha = 0.18f
                } else {
                    bannerBase = Color(0xFFDC2626)
                    bannerAlpha = 0.12f
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(bannerBase.copy(alpha = bannerAlpha))
                        .border(
                            1.dp,
                            Color(if (AppTheme.colors.isDark) 0xFFEF4444 else 0xFFDC2626),
                            RoundedCornerShape(12.dp)
                        )
                        .clickable(onClick = ShowTariffsFromBannerAction(showTariffsState))
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    Text(
                        text = "⏳ Подписка закончится через $daysLeft дн.! Успей купить по скидке!",
                        modifier = Modifier.fillMaxWidth(),
                        color = Color(if (AppTheme.colors.isDark) 0xFFEF4444 else 0xFFDC2626),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
            }

            // Trial activation
            if (profile != null && !profile!!.subscriptionActive && !profile!!.testGranted) {
                // The trial button appears only for a loaded profile that is inactive and has not
                // yet been granted a test. profile is a delegated property, which is why the
                // condition above uses !!.
                Spacer(modifier = Modifier.height(10.dp))
                Button(
                    // activateTrial re-syncs the profile on success, and the updated testGranted
                    // and subscription state then hide this button.
                    onClick = ActivateTrialClickAction(scope, isTrialButtonLoadingState, context),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 44.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppTheme.colors.accentPurple,
                        contentColor = Color.White
                    )
                ) {
                    // The label reads the same holder the click action receives, so it can switch
                    // to a loading look while activation runs.
                    ActivateTrialLabel(isTrialButtonLoadingState)
                }
            }

            // This spacing shrinks from 18 dp to 8 dp on small screens, to fit the medallion.
            Spacer(modifier = Modifier.height(medallionSpacing))

            // The medallion is drawn from the collected tunnel status. Its size comes from the
            // small-screen check, 150 dp or 190 dp.
            CircularMedallion(
                status = tunnelStatus,
                // A device without the system VPN (prepare throws) gets the head unit dialog.
                onClick = VpnConnectAction(isAutoOption, servers, selectedServer, context, vpnLauncher, showHeadUnitDialogState),
                baseSize = medallionSize
            )

            // This gap between the medallion and the stats is 8 dp on small screens and 14 dp
            // otherwise.
            Spacer(modifier = Modifier.height(if (isSmallScreen) 8.dp else 14.dp))

            // Session duration, traffic and reconnect while connected
            if (tunnelStatus == TunnelStatus.CONNECTED) {
                // This whole block exists only while the status is CONNECTED. It disappears on any
                // other status, including ERROR.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The duration text comes from UcTunnelManager.formatDuration applied to the
                    // seconds in the latest stats emission.
                    Text(
                        text = UcTunnelManager.formatDuration(trafficStats.durationSeconds),
                        color = if (AppTheme.colors.isDark) AppTheme.colors.lightGold else AppTheme.colors.primary,
                        fontSize = if (isSmallScreen) 18.sp else 22.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height(3.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // rx is received traffic, shown with the down arrow, and tx is sent
                        // traffic, with the up arrow. Each shows its byte total and current speed
                        // through UcTunnelManager's formatters.
                        Text(
                            text = "⬇️ ${UcTunnelManager.formatTraffic(trafficStats.rxBytes)} (${UcTunnelManager.formatSpeed(trafficStats.rxSpeedBytesPerSec)})",
                            color = AppTheme.colors.primary,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.width(14.dp))
                        Text(
                            text = "⬆️ ${UcTunnelManager.formatTraffic(trafficStats.txBytes)} (${UcTunnelManager.formatSpeed(trafficStats.txSpeedBytesPerSec)})",
                            color = if (AppTheme.colors.isDark) AppTheme.colors.accentGold else moonAccentPurple,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(modifier = Modifier.height(6.dp))
                    // The reconnect chip passes ReconnectAction with no state. It needs nothing
                    // from this screen and is only reachable while connected.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .background(
                                if (AppTheme.colors.isDark) AppTheme.colors.surface.copy(alpha = 0.85f) else moonInactiveChipBg
                            )
                            .border(
                                1.dp,
                                if (AppTheme.colors.isDark) AppTheme.colors.surfaceBorderGold.copy(alpha = 0.5f) else moonInactiveChipBorder,
                                RoundedCornerShape(10.dp)
                            )
                            .clickable(onClick = ReconnectAction)
                            .padding(horizontal = 24.dp, vertical = 4.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            Icon(
                                imageVector = Icons.Default.Refresh,
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = if (AppTheme.colors.isDark) AppTheme.colors.accentGold else moonRoyalPurple
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(
                                text = "Переподключить",
                                color = if (AppTheme.colors.isDark) AppTheme.colors.lightGold else moonRoyalPurple,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
            }

            // Subtitle status info for Tunnel
            AnimatedVisibility(visible = errorMessage != null && tunnelStatus == TunnelStatus.ERROR) {
                // Visible only when the status is ERROR and a message exists. The holder is passed
                // in rather than the string, so the text is read inside the animated block.
                DashboardErrorMessage(errorMessageState)
            }

            // This gap is 10 dp on small screens and 16 dp otherwise.
            Spacer(modifier = Modifier.height(if (isSmallScreen) 10.dp else 16.dp))

            // Gaming stability
            Button(
                onClick = ShowGameStabilityDialogAction(showGamingStabilityDialogState),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 44.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (AppTheme.colors.isDark) Color(0xFF1E1435) else moonLightSurface,
                    contentColor = if (AppTheme.colors.isDark) Color(0xFFC084FC) else moonRoyalPurple
                ),
                border = BorderStroke(
                    1.dp,
                    if (AppTheme.colors.isDark) Color(0xFF9333EA).copy(alpha = 0.5f) else moonAccentPurple.copy(alpha = 0.4f)
                ),
                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
                content = ComposableSingletonsDashboardScreenKt.gamingStabilityLabel
            )

            // This fixed 10 dp gap separates the gaming button from the location caption,
            // regardless of screen size.
            Spacer(modifier = Modifier.height(10.dp))

            // The caption spans the full width, so it aligns to the start edge even though the
            // column centres its children.
            Text(
                text = "ЛОКАЦИЯ SHIELD",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 6.dp),
                color = AppTheme.colors.textSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.8.sp
            )

            // Server selector
            val activePing = selectedServer?.let { pingResults[it.id] }
            // pingMs is nullable. It is taken out once so the colour checks below can compare it
            // without repeated safe calls.
            val activePingMs = activePing?.pingMs
            // The branches are checked in order. A check in progress or no result at all gives
            // yellow, and offline gives red. Below 80 ms is green, and 80 to 150 ms is yellow.
            // Anything else is red. For example, 95 ms is yellow and 200 ms is red.
            val pingColor = when {
                activePing?.isChecking == true -> warningYellow
                activePing == null -> warningYellow
                !activePing.isOnline -> errorRed
                activePingMs != null && activePingMs < 80 -> successGreen
                activePingMs != null && activePingMs <= 150 -> warningYellow
                else -> errorRed
            }
            // The text follows the same first three cases as the colour. Any online result shows
            // its raw millisecond value.
            val pingText = when {
                activePing?.isChecking == true -> "Замер..."
                activePing == null -> "—"
                !activePing.isOnline -> "Офлайн"
                else -> "${activePing.pingMs} мс"
            }

            // This base is shared by the server selector, the routing panel and the about panel.
            // Each appends its own clickable and padding after it, so the padding sits inside the
            // border and the ripple covers the whole rounded panel.
            val panelModifier = if (AppTheme.colors.isDark) {
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(AppTheme.colors.surface)
                    .border(1.dp, AppTheme.colors.surfaceBorder, RoundedCornerShape(14.dp))
            } else {
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .shadow(
                        elevation = 6.dp,
                        shape = RoundedCornerShape(14.dp),
                        ambientColor = moonRoyalPurple,
                        spotColor = Color(0xFF6D28D9)
                    )
                    .clip(RoundedCornerShape(14.dp))
                    .background(moonLightSurface)
                    .border(1.2.dp, MoonLightSurfaceBorder, RoundedCornerShape(14.dp))
            }

            // The whole row is tappable, not just the arrow. ShowServerSheetAction gets the holder
            // that gates ServerBottomSheet below.
            Row(
                modifier = panelModifier
                    .clickable(onClick = ShowServerSheetAction(showServerSelectionState))
                    .padding(horizontal = 14.dp, vertical = cardPadding),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // weight(1f) lets the server title take the remaining width and ellipsize, so the
                // ping text and arrow keep their place at the end.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This dot uses pingColor, so it matches the ping text shown at the other end
                    // of the row.
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(pingColor)
                    )
                    Spacer(modifier = Modifier.width(10.dp))
                    // The title comes from serverHeaderTitle, so in auto mode while connected it
                    // includes the concrete server name.
                    Text(
                        text = serverHeaderTitle,
                        color = if (AppTheme.colors.isDark) AppTheme.colors.lightGold else AppTheme.colors.primary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The ping text uses pingColor too, so the number and the dot change colour
                    // together.
                    Text(
                        text = pingText,
                        color = pingColor,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                    // The arrow is only an icon. Taps are handled by the enclosing row.
                    Icon(
                        imageVector = Icons.Default.KeyboardArrowDown,
                        contentDescription = "Выбрать",
                        modifier = Modifier.size(18.dp),
                        tint = AppTheme.colors.accentGold
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Routing mode
            Box(modifier = panelModifier.padding(horizontal = 14.dp, vertical = cardPadding)) {
                // The column stacks the mode title, its description and the chip grid inside the
                // shared panel.
                Column {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // CUSTOM gets a fixed personal title. Every other mode shows its own
                        // shortTitle after the road prefix.
                        Text(
                            text = if (savedRoutingMode == RoutingMode.CUSTOM) {
                                "⚙️ Режим: Личный (Пользовательский)"
                            } else {
                                "🛣️ Режим: ${savedRoutingMode.shortTitle}"
                            },
                            modifier = Modifier
                                .weight(1f)
                                .padding(end = 8.dp),
                            color = AppTheme.colors.textPrimary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // The configure button passes the same holder as the CUSTOM chip, so both
                        // lead to the TunnelConfigSheet composed further down.
                        TextButton(
                            onClick = ShowTunnelConfigSheetAction(showTunnelConfigSheetState),
                            contentPadding = PaddingValues(0.dp),
                            content = ComposableSingletonsDashboardScreenKt.configureRoutingLabel
                        )
                    }
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = if (savedRoutingMode == RoutingMode.CUSTOM) {
                            "Активна ваша персональная конфигурация приложений и сайтов"
                        } else {
                            // Every mode except CUSTOM describes itself through its desc property.
                            // CUSTOM uses the fixed sentence above.
                            savedRoutingMode.desc
                        },
                        color = AppTheme.colors.textSecondary,
                        fontSize = 10.sp,
                        lineHeight = 14.sp
                    )
                    Spacer(modifier = Modifier.height(8.dp))

                    // The chip grid is a fixed two-by-two layout of these four modes. A
                    // RoutingMode value not listed here gets no chip.
                    val firstRow = listOf(RoutingMode.SMART_RU, RoutingMode.GAMING_ONLY)
                    val secondRow = listOf(RoutingMode.FULL_VPN, RoutingMode.CUSTOM)
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Both rows use the same spacing, so the grid has even 6 dp gaps both
                        // across and down.
                        for (rowModes in listOf(firstRow, secondRow)) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                for (mode in rowModes) {
                                    // Exactly one chip is highlighted: the one equal to the saved
                                    // routing mode.
                                    val isSelected = savedRoutingMode == mode
                                    Box(
                                        modifier = Modifier
                                            .weight(1f)
                                            .clip(RoundedCornerShape(8.dp))
                                            .background(
                                                if (isSelected) AppTheme.colors.buttonBackground else AppTheme.colors.inactiveChipBackground
                                            )
                                            .border(
                                                1.dp,
                                                if (isSelected) AppTheme.colors.buttonBorder else AppTheme.colors.inactiveChipBorder,
                                                RoundedCornerShape(8.dp)
                                            )
                                            // A tap on the selected CUSTOM chip opens its
                                            // config sheet; any other tap sets the mode and
                                            // reconnects a connected tunnel.
                                            .clickable(onClick = SelectRoutingModeAction(mode, isSelected, showTunnelConfigSheetState, tunnelStatusState))
                                            .padding(vertical = 7.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // The CUSTOM chip has its own label with a gear. The
                                        // others reuse shortTitle.
                                        Text(
                                            text = if (mode == RoutingMode.CUSTOM) "Личный ⚙️" else mode.shortTitle,
                                            color = if (isSelected) AppTheme.colors.buttonText else AppTheme.colors.inactiveChipText,
                                            fontSize = 11.sp,
                                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                                            maxLines = 1
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // A larger 14 dp gap separates the routing panel from the about panel.
            Spacer(modifier = Modifier.height(14.dp))

            // About and update info
            Box(
                modifier = panelModifier
                    .clickable(onClick = ShowAboutDialogAction(showAboutDialogState))
                    .padding(horizontal = 14.dp, vertical = 10.dp)
            ) {
                // The row splits into the text column on the left and one badge on the right.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 8.dp)
                    ) {
                        // The title and installed version sit on one line. The version comes from
                        // the remembered name.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = "🛡️ Об UC SHIELD",
                                color = AppTheme.colors.textPrimary,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(
                                text = "v. $currentVersionName",
                                color = if (AppTheme.colors.isDark) AppTheme.colors.lightGold else moonAccentPurple,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // The update line quotes the profile's appVersion. When the update flag
                        // came only from the version code, that name may be null and is printed as
                        // it stands.
                        Text(
                            text = if (isUpdateAvailable) {
                                "🔥 Доступно обновление до ${profile?.appVersion}!"
                            } else {
                                "Установлена последняя версия"
                            },
                            color = if (isUpdateAvailable) successGreen else AppTheme.colors.textSecondary,
                            fontSize = 10.sp
                        )
                    }
                    // The green badge appears only when an update is detected. Otherwise a plain
                    // info label is shown. In both cases the tap goes to the about dialog.
                    if (isUpdateAvailable) {
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(successGreen.copy(alpha = 0.2f))
                                .border(1.dp, successGreen, RoundedCornerShape(8.dp))
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                        ) {
                            Text(
                                text = "ОБНОВИТЬ",
                                color = successGreen,
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    } else {
                        Text(
                            text = "Инфо ℹ️",
                            color = AppTheme.colors.textSecondary,
                            fontSize = 11.sp
                        )
                    }
                }
            }

            // This bottom spacer keeps the last panel clear of the screen edge when the column is
            // scrolled to its end.
            Spacer(modifier = Modifier.height(20.dp))
        }

        // Compose active sheet dialogs
        if (showServerSelection) {
            // Both callbacks close the sheet by writing the var delegate. The sheet receives the
            // resolved id, which is the auto marker's placeholder id in auto mode.
            ServerBottomSheet(
                servers = servers,
                selectedServerId = selectedServer?.id,
                onDismiss = { showServerSelection = false },
                onSelectServer = {
                    showServerSelection = false
                }
            )
        }

        // Tariffs can be opened from the balance chip, the card button or the expiry banner. All
        // of them share this one holder.
        if (showTariffs) {
            // A URL chosen in the tariffs sheet goes into activePaymentUrlState, which composes
            // the payment dialog below.
            TariffsBottomSheet(
                onDismiss = HideTariffsSheetAction(showTariffsState),
                onOpenPaymentUrl = SetActivePaymentUrlAction(activePaymentUrlState)
            )
        }

        // The settings sheet receives selectedServer, which is the AUTO_BEST_SERVER placeholder
        // when auto is chosen.
        if (showAppSettings) {
            // OpenTunnelConfigSheetAction takes both the settings holder and the tunnel config
            // holder, so opening the config can involve both sheets.
            AppSettingsSheet(
                activeServer = selectedServer,
                onDismiss = HideSettingsSheetAction(showAppSettingsState),
                onLogout = onLogout,
                onOpenTunnelConfig = OpenTunnelConfigSheetAction(showAppSettingsState, showTunnelConfigSheetState)
            )
        }

        // This sheet can be opened from the configure button, the CUSTOM chip or the settings
        // sheet. All three share one holder.
        if (showTunnelConfigSheet) {
            // The config sheet gets the resolved selected server, which is null only when the
            // server list is empty.
            TunnelConfigSheet(
                server = selectedServer,
                onDismiss = HideTunnelConfigSheetAction(showTunnelConfigSheetState)
            )
        }

        // The support menu can hand off to the chat sheet through the chat holder it receives.
        if (showSupportMenu) {
            SupportMenuSheet(
                onDismiss = HideSupportMenuSheet(showSupportMenuState),
                onOpenChat = ShowSupportSheet(showSupportChatState)
            )
        }

        // The chat sheet can be reached from the support menu or from the about dialog. Both use
        // showSupportChatState.
        if (showSupportChat) {
            SupportChatSheet(
                onDismiss = HideSupportSheet(showSupportChatState)
            )
        }

        // The referral sheet only receives its own holder for dismissal.
        if (showReferral) {
            ReferralSheet(
                onDismiss = HideReferralSheet(showReferralState)
            )
        }

        // The head unit dialog is gated by the holder that VpnConnectAction receives.
        if (showHeadUnitDialog) {
            // Three ways out: the system VPN settings, the adb command copied, or close.
            AlertDialog(
                onDismissRequest = HideHeadUnitDialog(showHeadUnitDialogState),
                confirmButton = { VpnSettingsButton(context, showHeadUnitDialogState).invoke() },
                dismissButton = {
                    Row {
                        // The adb button gets the same holder as the close button, so it can also
                        // close the dialog after acting.
                        AdbCommandButton(context, showHeadUnitDialogState).invoke()
                        // This button and onDismissRequest use the same action, so tapping outside
                        // behaves like Close.
                        TextButton(onClick = HideHeadUnitDialog(showHeadUnitDialogState)) {
                            Text("Закрыть")
                        }
                    }
                },
                title = ComposableSingletonsDashboardScreenKt.headUnitDialogTitle,
                text = ComposableSingletonsDashboardScreenKt.headUnitDialogText,
                shape = RoundedCornerShape(16.dp),
                containerColor = AppTheme.colors.surface
            )
        }

        // The about dialog can log out or switch to the support chat. HideAboutOpenSupport takes
        // both holders for that hand-off.
        if (showAboutDialog) {
            AboutDialog(
                onDismiss = HideAboutDialog(showAboutDialogState),
                onOpenSupportChat = HideAboutOpenSupport(showAboutDialogState, showSupportChatState),
                onLogout = onLogout
            )
        }

        // activePaymentUrl is a delegated property, so the non-null check does not smart-cast it.
        // The !! below relies on that check.
        if (activePaymentUrl != null) {
            // The dismiss action takes the scope and the URL holder, so it can launch work in this
            // screen's scope when the payment dialog is closed.
            InAppPaymentDialog(
                url = activePaymentUrl!!,
                onDismiss = PaymentDialogDismissAction(scope, activePaymentUrlState)
            )
        }

        // The admin panel can only be opened through the clickable title, which is attached only
        // for admin profiles.
        if (showAdminPanelSheet) {
            AdminPanelSheet(onDismiss = HideAdminPanelSheetAction(showAdminPanelSheetState))
        }

        // This dialog has no confirm or dismiss buttons. It stays until
        // SyncRepository.deviceLimitState goes back to null: a device unlinked here re-syncs the
        // profile, the retry button re-syncs it, and dismissing clears the error.
        blockedState?.let { limitError ->
            AlertDialog(
                onDismissRequest = ClearDeviceLimitErrorAction,
                confirmButton = ComposableSingletonsDashboardScreenKt.deviceLimitNoConfirmButton,
                dismissButton = ComposableSingletonsDashboardScreenKt.deviceLimitNoDismissButton,
                title = ComposableSingletonsDashboardScreenKt.deviceLimitTitle,
                text = {
                    Column {
                        // A null message shows as empty text, so the device list and retry button
                        // still render.
                        Text(
                            text = limitError.message.orEmpty(),
                            color = AppTheme.colors.textSecondary,
                            fontSize = 13.sp
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // One row per linked device. The label is the device name, or the raw
                        // device id when there is no name.
                        limitError.devices.forEach { dev ->
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // weight(1f) lets long device names ellipsize, so the unlink
                                // button on the right keeps its place.
                                Text(
                                    text = dev.deviceName ?: dev.deviceId,
                                    modifier = Modifier.weight(1f),
                                    color = AppTheme.colors.textPrimary,
                                    fontSize = 12.sp,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                                // The unlink action gets the scope, the device and the context, so
                                // it runs in this screen's coroutine scope and can show toasts.
                                TextButton(
                                    onClick = RemoveDeviceAction(scope, dev, context),
                                    content = ComposableSingletonsDashboardScreenKt.unlinkDeviceLabel
                                )
                            }
                        }
                        Spacer(modifier = Modifier.height(12.dp))
                        // Retry launches in the screen scope. The toast is shown only after the
                        // syncProfile call returns, and the dialog closes by itself once the
                        // repository clears deviceLimitState.
                        Button(onClick = {
                            scope.launch {
                                SyncRepository.syncProfile()
                                Toast.makeText(context, "Проверка...", Toast.LENGTH_SHORT).show()
                            }
                        }, content = ComposableSingletonsDashboardScreenKt.retryLabel)
                    }
                },
                shape = RoundedCornerShape(16.dp),
                containerColor = AppTheme.colors.surface
            )
        }

        // Composed last, so this dialog draws above the other overlays. Its dismiss writes false
        // through the var delegate.
        if (showGamingStabilityDialog) {
            GamingStabilityDialog(onDismiss = { showGamingStabilityDialog = false })
        }
    }
}
