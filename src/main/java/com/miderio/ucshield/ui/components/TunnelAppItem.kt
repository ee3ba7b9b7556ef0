/*
 * Draws one row of a lazy app list and decides whether that app's switch is on, what status label
 * it shows and in which color, all from the routing state passed in. Whitelist mode reads
 * customIncludedSet, CUSTOM mode reads excludedPackages, and any other mode asks
 * RuAppsSplitTunneling.isAppBypassed. A tap on the row and a flip of the switch both pass the same
 * states, coroutine scope, reconnect job holder and tunnel status to action objects, which are
 * built again on every composition.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.RuAppsSplitTunneling
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.ui.theme.AppTheme
import com.miderio.ucshield.ui.theme.moonLightSurface
import com.miderio.ucshield.ui.theme.warningYellow

import kotlinx.coroutines.CoroutineScope

// List row for one installed app: icon, name, routing label and the bypass switch.
@Composable
internal fun LazyItemScope.TunnelAppItem(
    items: List<TunnelAppInfo>,
    isWhitelistMode: MutableState<Boolean>,
    customIncludedSet: MutableState<Set<String>>,
    currentMode: MutableState<RoutingMode>,
    excludedPackages: MutableState<Set<String>>,
    coroutineScope: CoroutineScope,
    reconnectJob: MutableState<kotlinx.coroutines.Job?>,
    tunnelStatus: State<TunnelStatus>,
    index: Int
) {
        // This throws if index is outside items, so index must come from a lazy list built over
        // this same list.
        val info = items[index]

        // In whitelist mode the switch means "routed through VPN", otherwise it means "bypasses VPN"
        val displayIsThroughVpn = if (isWhitelistMode.value) {
            customIncludedSet.value.contains(info.packageName)
        } else if (currentMode.value == RoutingMode.CUSTOM) {
            // The whitelist flag is checked first, so it wins even when currentMode is also
            // CUSTOM.
            excludedPackages.value.contains(info.packageName)
        } else {
            // Preset modes decide per app from the package name, the display name and the mode.
            RuAppsSplitTunneling.isAppBypassed(info.packageName, info.name, currentMode.value)
        }

        // The same boolean reads in opposite ways here. In whitelist mode true picks the protected
        // label. In the other modes true picks the direct label. For example, a package in
        // excludedPackages under CUSTOM gets the direct label.
        val displayText = when {
            isWhitelistMode.value -> if (displayIsThroughVpn) "Через VPN (защищено)" else "Мимо VPN (напрямую)"
            displayIsThroughVpn -> "Мимо VPN (напрямую)"
            else -> "Через VPN"
        }

        // The color follows the label, not the boolean. Both "through VPN" labels share one color
        // pair, and both direct labels share the other. Each pair is chosen by
        // AppTheme.colors.isDark.
        val displayColor = when {
            isWhitelistMode.value -> if (displayIsThroughVpn) {
                if (AppTheme.colors.isDark) Color(0xFF10B981) else Color(0xFF059669)
            } else {
                if (AppTheme.colors.isDark) warningYellow else Color(0xFFD97706)
            }
            displayIsThroughVpn -> {
                if (AppTheme.colors.isDark) warningYellow else Color(0xFFD97706)
            }
            else -> {
                if (AppTheme.colors.isDark) Color(0xFF10B981) else Color(0xFF059669)
            }
        }

        // The clip comes before background so the fill keeps the rounded corners. The clickable
        // comes before padding so the padded area is also tappable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(if (AppTheme.colors.isDark) AppTheme.colors.surface else moonLightSurface)
                .border(
                    1.dp,
                    AppTheme.colors.surfaceBorder.copy(alpha = 0.5f),
                    RoundedCornerShape(10.dp)
                )
                .clickable(
                    onClick = AppBypassToggleAction(
                        displayIsThroughVpn,
                        info,
                        coroutineScope,
                        isWhitelistMode,
                        customIncludedSet,
                        currentMode,
                        excludedPackages,
                        reconnectJob,
                        tunnelStatus
                    )
                )
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The icon is loaded from the package name and app name and clipped to a 34dp rounded
            // square.
            AsyncAppIcon(
                info.packageName,
                info.name,
                Modifier
                    .size(34.dp)
                    .clip(RoundedCornerShape(8.dp))
            )
            Spacer(modifier = Modifier.width(10.dp))
            // weight(1f) gives the text the leftover width, so the switch stays at the end and a
            // long name is cut to one line with an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = info.name,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = AppTheme.colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = displayText,
                    fontSize = 11.sp,
                    color = displayColor
                )
            }
            // The switch shows the same value as the row. Its action gets the new checked value
            // from Compose, while the row click action gets the current value.
            Switch(
                checked = displayIsThroughVpn,
                onCheckedChange = AppBypassSwitchAction(
                    info,
                    coroutineScope,
                    isWhitelistMode,
                    customIncludedSet,
                    currentMode,
                    excludedPackages,
                    reconnectJob,
                    tunnelStatus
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
