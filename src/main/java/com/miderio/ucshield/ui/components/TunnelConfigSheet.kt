/*
 * Shows a full-height bottom sheet for the CUSTOM routing rules of apps and sites.
 * TunnelConfigSheet copies its starting values from SyncRepository and RuAppsSplitTunneling into
 * remembered state holders and scans installed apps in a LaunchedEffect. On each recomposition it
 * filters apps and domains by the two search boxes. Each button, switch and menu entry gets an
 * action object built from those same holders, the coroutine scope, the reconnect job holder and
 * the tunnel status, so the actions and the drawn lists share one set of state. SectionTitle,
 * WhitelistChoice, choiceColors and SearchField are private layout helpers for its rows.
 */
package com.miderio.ucshield.ui.components

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.data.ServerItem
import com.miderio.ucshield.data.SyncRepository
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling
import com.miderio.ucshield.tunnel.UcTunnelManager
import com.miderio.ucshield.ui.theme.AppTheme

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Per-app and per-site rules of the CUSTOM routing mode. Every change goes to
 * RuAppsSplitTunneling at once, is saved to the account and reconnects a connected tunnel.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TunnelConfigSheet(
    server: ServerItem?,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // This is handed on as a State object rather than its value, so an action that reads it when
    // it runs sees the status at that moment, not the status at this composition.
    val tunnelStatus = UcTunnelManager.status.collectAsState()
    val globalRoutingMode = SyncRepository.routingMode.collectAsState()
    // The mode is seeded from the global value only once, because remember has no key, so later
    // emissions of SyncRepository.routingMode do not overwrite it while the sheet stays open.
    val currentMode = remember { mutableStateOf(globalRoutingMode.value) }
    // One job holder is shared by every action that is given it, so they all see the same job; it
    // starts as null.
    val reconnectJob = remember { mutableStateOf<Job?>(null) }

    // These three start empty, with loading on. loadInstalledApps receives all three holders, and
    // while isLoadingApps is true the list shows a spinner instead of app rows.
    val installedApps = remember { mutableStateOf<List<TunnelAppInfo>>(emptyList()) }
    val isLoadingApps = remember { mutableStateOf(true) }
    val excludedPackages = remember { mutableStateOf<Set<String>>(emptySet()) }
    // These holders snapshot RuAppsSplitTunneling when the sheet first composes; after that the
    // switches and lists draw from the holders.
    val customIncludedSet = remember { mutableStateOf(RuAppsSplitTunneling.getCustomIncludedPackages()) }
    val customDomainsSet = remember { mutableStateOf(RuAppsSplitTunneling.getCustomDirectDomains()) }
    val disabledDomains = remember { mutableStateOf(RuAppsSplitTunneling.getDisabledDefaultDomains()) }
    val isWhitelistMode = remember { mutableStateOf(RuAppsSplitTunneling.isWhitelistMode) }
    val isSitesWhitelistMode = remember { mutableStateOf(RuAppsSplitTunneling.isSitesWhitelistMode) }
    // These are screen-only flags and text: system apps are hidden by default, the menu is closed,
    // the import mode is not merge and the inputs are empty.
    val showSystemApps = remember { mutableStateOf(false) }
    val showRulesMenu = remember { mutableStateOf(false) }
    val isMergeImport = remember { mutableStateOf(false) }
    val newDomainInput = remember { mutableStateOf("") }
    val searchQuery = remember { mutableStateOf("") }
    val domainSearchQuery = remember { mutableStateOf("") }

    // The package scan runs once per opening, off the main thread.
    LaunchedEffect(Unit) {
        // Leaving composition cancels this coroutine, though blocking work inside withContext only
        // stops at its next suspension point.
        withContext(Dispatchers.IO) {
            loadInstalledApps(context, globalRoutingMode, installedApps, excludedPackages, isLoadingApps)
        }
    }

    // GetContent returns the picked content Uri, or null if the user backs out, to
    // ImportRulesResultAction. The rules menu gets the same isMergeImport holder, so the value the
    // menu leaves there is what the callback reads.
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
        ImportRulesResultAction(
            context, isMergeImport, excludedPackages, customIncludedSet, customDomainsSet,
            isWhitelistMode, isSitesWhitelistMode, currentMode, scope, reconnectJob, tunnelStatus
        )
    )

    // For example, the query " No " becomes "no", so a non-system app named Notes passes, while a
    // system app is dropped unless showSystemApps is on. Names are lowercased before matching, but
    // package names are compared as they are.
    val query = searchQuery.value.trim().lowercase()
    val displayApps = installedApps.value.filter { app ->
        (showSystemApps.value || !app.isSystem) &&
            (query.isEmpty() || app.name.lowercase().contains(query) || app.packageName.contains(query))
    }
    // Custom domains are sorted again on every recomposition, while the default list keeps its own
    // order; neither list is lowercased before matching.
    val domainQuery = domainSearchQuery.value.trim().lowercase()
    val filteredCustomDomains = customDomainsSet.value.sorted().filter { it.contains(domainQuery) }
    val filteredDefaultDomains = RuAppsSplitTunneling.DEFAULT_RU_DIRECT_DOMAINS.filter { it.contains(domainQuery) }

    // The header and both section titles share this colour.
    val titleColor = if (AppTheme.colors.isDark) AppTheme.colors.lightGold else AppTheme.colors.primary

    // skipPartiallyExpanded opens the sheet straight to full height instead of stopping halfway.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
        containerColor = AppTheme.colors.surface,
        dragHandle = { TunnelConfigSheetDragHandle() }
    ) {
        // fillMaxHeight(0.9f) caps the content at 90% of the sheet's available height, and
        // navigationBarsPadding keeps the last rows above the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.9f)
                .navigationBarsPadding()
                .padding(horizontal = 16.dp)
        ) {
            // ── Шапка: назад, заголовок, меню правил ──
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The back button calls the same onDismiss as a swipe down or an outside tap, so
                // the caller decides how the sheet closes.
                IconButton(onClick = onDismiss) { TunnelConfigSheetBackIcon() }
                Text(
                    text = "Раздельное туннелирование",
                    color = titleColor,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                // The Box anchors the DropdownMenu to the icon button, so the menu opens beside
                // it.
                Box {
                    IconButton(onClick = OpenRulesMenu(showRulesMenu)) { RulesMenuIcon() }
                    DropdownMenu(
                        expanded = showRulesMenu.value,
                        onDismissRequest = CloseRulesMenu(showRulesMenu)
                    ) {
                        // The menu gets the import launcher and every rule holder, plus
                        // showRulesMenu, whose value decides whether the menu is expanded.
                        RulesMenuContent(
                            importLauncher, showRulesMenu, isMergeImport, context, excludedPackages,
                            customIncludedSet, customDomainsSet, isWhitelistMode, isSitesWhitelistMode,
                            currentMode, scope, reconnectJob, tunnelStatus
                        )
                    }
                }
            }

            // Weight 1 gives the list all the height left under the header, so it scrolls inside
            // the sheet instead of growing past it.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // ── Приложения ──
                item {
                    SectionTitle("ПРИЛОЖЕНИЯ", titleColor)
                }
                item {
                    // In the apps section, isWhitelistMode picks the highlighted button, and both
                    // actions receive the mode, the reconnect job and the tunnel status.
                    WhitelistChoice(
                        isWhitelist = isWhitelistMode.value,
                        onAllViaVpn = DisableWhitelistAction(isWhitelistMode, currentMode, scope, reconnectJob, tunnelStatus),
                        onAllBypassVpn = EnableWhitelistAction(isWhitelistMode, currentMode, scope, reconnectJob, tunnelStatus),
                        allViaVpnLabel = AppsAllViaVpnLabel.allViaVpnLabel,
                        allBypassVpnLabel = AppsAllBypassVpnLabel.allBypassVpnLabel
                    )
                }
                item {
                    SearchField(searchQuery, SearchQueryChange(searchQuery), AppSearchPlaceholder.appSearchPlaceholder)
                }
                item {
                    TextButton(onClick = ToggleSystemAppsAction(showSystemApps)) {
                        Text(
                            text = if (showSystemApps.value) "Скрыть системные приложения" else "Показать системные приложения",
                            fontSize = 12.sp
                        )
                    }
                }
                if (isLoadingApps.value) {
                    item { CircularProgressIndicator(color = AppTheme.colors.accentGold) }
                } else {
                    // invoke(this) runs the returned builder on this LazyColumn's scope, so the
                    // app rows are added here, between the app controls and the sites section.
                    tunnelAppListItems(
                        isWhitelistMode, customIncludedSet, currentMode, excludedPackages,
                        scope, reconnectJob, tunnelStatus, displayApps
                    ).invoke(this)
                }

                // ── Сайты ──
                item {
                    SectionTitle("САЙТЫ", titleColor)
                }
                item {
                    // The sites section uses the same layout as the apps one, but it is driven by
                    // isSitesWhitelistMode and uses bold labels.
                    WhitelistChoice(
                        isWhitelist = isSitesWhitelistMode.value,
                        onAllViaVpn = DisableSitesWhitelistAction(isSitesWhitelistMode, currentMode, scope, reconnectJob, tunnelStatus),
                        onAllBypassVpn = EnableSitesWhitelistAction(isSitesWhitelistMode, currentMode, scope, reconnectJob, tunnelStatus),
                        allViaVpnLabel = SitesAllViaVpnLabel.allViaVpnBoldLabel,
                        allBypassVpnLabel = SitesAllBypassVpnLabel.allBypassVpnBoldLabel
                    )
                }
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = newDomainInput.value,
                            onValueChange = NewDomainInputChange(newDomainInput),
                            placeholder = { Text("example.ru", fontSize = 13.sp) },
                            singleLine = true,
                            modifier = Modifier.weight(1f)
                        )
                        // AddDomainAction is given the typed-text holder and the custom domain
                        // set, along with the mode, job and status holders the other actions get.
                        Button(
                            onClick = AddDomainAction(newDomainInput, customDomainsSet, currentMode, scope, reconnectJob, tunnelStatus),
                            modifier = Modifier.padding(start = 8.dp)
                        ) { AddDomainButtonLabel() }
                    }
                }
                item {
                    SearchField(domainSearchQuery, DomainSearchQueryChange(domainSearchQuery), SiteSearchPlaceholder.siteSearchPlaceholder)
                }
                // This adds both filtered domain lists at the end of the column, and
                // disabledDomains is passed along with them.
                TunnelDomainListItems(
                    filteredCustomDomains, filteredDefaultDomains, customDomainsSet, currentMode,
                    scope, reconnectJob, tunnelStatus, disabledDomains
                ).invoke(this)
            }
        }
    }
}

/**
 * Top padding 10 and bottom padding 4 keep a title closer to the section it heads than to the one
 * above.
 */
@Composable
private fun SectionTitle(text: String, color: androidx.compose.ui.graphics.Color) {
    Text(
        text = text,
        color = color,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(top = 10.dp, bottom = 4.dp)
    )
}

/**
 * The two base choices of a list: everything through the VPN except the listed entries, or
 * everything past it except them (the whitelist). The current one has the button colours.
 */
@Composable
private fun WhitelistChoice(
    isWhitelist: Boolean,
    onAllViaVpn: () -> Unit,
    onAllBypassVpn: () -> Unit,
    allViaVpnLabel: @Composable RowScope.() -> Unit,
    allBypassVpnLabel: @Composable RowScope.() -> Unit
) {
    // The two buttons share the width equally. One is selected on !isWhitelist and the other on
    // isWhitelist, so exactly one is highlighted at any time.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Button(
            onClick = onAllViaVpn,
            colors = choiceColors(selected = !isWhitelist),
            modifier = Modifier.weight(1f),
            content = allViaVpnLabel
        )
        Button(
            onClick = onAllBypassVpn,
            colors = choiceColors(selected = isWhitelist),
            modifier = Modifier.weight(1f),
            content = allBypassVpnLabel
        )
    }
}

/**
 * The selected button takes the theme's button colours, and the other takes the inactive chip
 * colours.
 */
@Composable
private fun choiceColors(selected: Boolean) = ButtonDefaults.buttonColors(
    containerColor = if (selected) AppTheme.colors.buttonBackground else AppTheme.colors.inactiveChipBackground,
    contentColor = if (selected) AppTheme.colors.buttonText else AppTheme.colors.inactiveChipText
)

@Composable
private fun SearchField(
    query: MutableState<String>,
    onQueryChange: (String) -> Unit,
    placeholder: @Composable () -> Unit
) {
    // Clearing and typing both update the query through the same onQueryChange callback.
    OutlinedTextField(
        value = query.value,
        onValueChange = onQueryChange,
        placeholder = placeholder,
        leadingIcon = TunnelSearchIcon.searchIcon,
        // The close icon empties the search.
        trailingIcon = if (query.value.isEmpty()) null else {
            { IconButton(onClick = { onQueryChange("") }, content = SearchClearIcon.closeIcon) }
        },
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
}
