/*
 * Fills a LazyListScope with the tunnel domain section. It first adds an optional custom-domain
 * header and rows, then always a default-domain header and one row per default domain. Custom rows
 * are built by CustomDomainItem, while default rows with their switch are built here. Every row
 * receives the same mode, domain-set, reconnect-job and tunnel-status states plus one coroutine
 * scope. Toggle actions write through those states, and rows that read them recompose.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.moonLightSurface
import com.miderio.ucshield.ui.theme.successGreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Both domain lists are used exactly as passed and are not filtered again here. The item lambdas
 * index into these same captured lists.
 */
internal class TunnelDomainListItems(
    private val filteredCustomDomains: List<String>,
    private val filteredDefaultDomains: List<String>,
    private val customDomainsSetState: MutableState<Set<String>>,
    private val currentModeState: MutableState<RoutingMode>,
    private val scope: CoroutineScope,
    private val reconnectJobState: MutableState<Job?>,
    private val tunnelStatusState: State<TunnelStatus>,
    private val disabledDomainsState: MutableState<Set<String>>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyScope: LazyListScope) {
        // The custom section, header included, is skipped when no custom domain is left. The
        // default section's header is added even when its list is empty.
        if (filteredCustomDomains.isNotEmpty()) {
            lazyScope.item {
                CustomDomainsHeader(filteredCustomDomains)
            }

            // The count matches the list size, so each index passed to the content lambda is a
            // valid position in filteredCustomDomains. The key and content type objects get the
            // same list to resolve each index.
            lazyScope.items(
                count = filteredCustomDomains.size,
                key = TunnelConfigSheetItemKey(CustomDomainKey, filteredCustomDomains),
                contentType = TunnelConfigSheetItemContentType(TunnelConfigSheetNoContentType, filteredCustomDomains)
            ) { index ->
                CustomDomainItem(
                    index = index,
                    items = filteredCustomDomains,
                    customDomainsSet = customDomainsSetState,
                    currentMode = currentModeState,
                    coroutineScope = scope,
                    reconnectJob = reconnectJobState,
                    tunnelStatus = tunnelStatusState
                )
            }
        }

        lazyScope.item {
            DefaultDomainsHeader(filteredDefaultDomains)
        }

        // Default rows use the same key and content-type classes as custom rows, but the key gets
        // DefaultDomainKey instead of CustomDomainKey.
        lazyScope.items(
            count = filteredDefaultDomains.size,
            key = TunnelConfigSheetItemKey(DefaultDomainKey, filteredDefaultDomains),
            contentType = TunnelConfigSheetItemContentType(TunnelConfigSheetNoContentType, filteredDefaultDomains)
        ) { index ->
            val domain = filteredDefaultDomains[index]
            // In custom mode a disabled default domain goes through the VPN; otherwise it is bypassed
            val isBypassed = currentModeState.value != RoutingMode.CUSTOM ||
                !disabledDomainsState.value.contains(domain)

            // Clipping before background keeps the fill inside the rounded corners, and the border
            // repeats the same 10dp shape. Because clickable comes before padding, the padded area
            // also responds to taps.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(
                        if (AppTheme.colors.isDark) AppTheme.colors.surface
                        else moonLightSurface
                    )
                    .border(
                        width = 1.dp,
                        color = AppTheme.colors.surfaceBorder.copy(alpha = 0.5f),
                        shape = RoundedCornerShape(10.dp)
                    )
                    .clickable(
                        onClick = DefaultDomainToggleAction(
                            isEnabled = isBypassed,
                            domain = domain,
                            scope = scope,
                            disabledDomainsState = disabledDomainsState,
                            currentModeState = currentModeState,
                            reconnectJobState = reconnectJobState,
                            tunnelStatusState = tunnelStatusState
                        )
                    )
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1 gives the text column all the width the switch leaves. Together with
                // SpaceBetween, this keeps the switch at the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = domain,
                        color = AppTheme.colors.textPrimary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                    // The label and its colour follow isBypassed. For example, in CUSTOM mode with
                    // the domain in the disabled set, isBypassed is false, so the VPN label
                    // appears in the secondary text colour. In any other case the direct label
                    // appears in green.
                    Text(
                        text = if (isBypassed) "Напрямую (без VPN)" else "Через VPN",
                        color = if (isBypassed) successGreen else AppTheme.colors.textSecondary,
                        fontSize = 10.sp
                    )
                }

                // The switch is on exactly when isBypassed is true, so outside CUSTOM mode every
                // default domain shows on. Its new checked value goes to
                // DefaultDomainSwitchAction, while a tap elsewhere on the row calls
                // DefaultDomainToggleAction with the current value. Both actions get the same
                // states and scope.
                Switch(
                    checked = isBypassed,
                    onCheckedChange = DefaultDomainSwitchAction(
                        domain = domain,
                        scope = scope,
                        disabledDomainsState = disabledDomainsState,
                        currentModeState = currentModeState,
                        reconnectJobState = reconnectJobState,
                        tunnelStatusState = tunnelStatusState
                    ),
                    modifier = Modifier.height(28.dp),
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = AppTheme.colors.surface,
                        checkedTrackColor = AppTheme.colors.accentGold,
                        uncheckedThumbColor = AppTheme.colors.surfaceBorder,
                        uncheckedTrackColor = AppTheme.colors.surface
                    )
                )
            }
        }
    }
}
