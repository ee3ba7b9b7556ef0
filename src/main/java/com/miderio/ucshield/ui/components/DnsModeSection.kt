/*
 * Renders a settings card with one radio row per DnsMode and highlights the row equal to the
 * current mode state. A tap passes the mode and the tunnel status State to selectDnsMode. This
 * composable never writes currentDnsMode, so the highlight moves only when the holder of that
 * state updates it.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.data.DnsMode
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.ui.theme.AppTheme

/**
 * The LazyItemScope receiver means this can only be called inside a lazy list item.
 */
@Composable
fun LazyItemScope.DnsModeSection(tunnelStatus: State<TunnelStatus>, currentDnsMode: State<DnsMode>) {
    SettingsCard("🛡️ DNS-СЕРВЕР ТУННЕЛЯ") {
        // The tunnel status is passed as a State object rather than a value, so the callee
        // receives the holder and not a snapshot taken at composition.
        val onSelect: (DnsMode) -> Unit = { mode ->
            selectDnsMode(mode, tunnelStatus)
        }

        // Rows follow DnsMode declaration order, so a new entry gets a row with no change here.
        DnsMode.entries.forEach { mode ->
            val isSelected = currentDnsMode.value == mode
            // Clip comes before clickable and background so the ripple and tint stay inside the
            // rounded corners. Padding comes after background so the tint covers the padded area.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { onSelect(mode) }
                    .background(if (isSelected) AppTheme.colors.accentGold.copy(alpha = 0.15f) else Color.Transparent)
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The radio repeats the row's action because a RadioButton with its own onClick
                // handles its taps itself.
                RadioButton(
                    selected = isSelected,
                    onClick = { onSelect(mode) },
                    colors = RadioButtonDefaults.colors(
                        selectedColor = AppTheme.colors.accentGold,
                        unselectedColor = AppTheme.colors.textSecondary
                    )
                )
                Spacer(Modifier.width(6.dp))
                Column {
                    // The selected title turns gold and bold.
                    Text(
                        mode.title,
                        color = if (isSelected) AppTheme.colors.accentGold else AppTheme.colors.textPrimary,
                        fontSize = 12.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                    )
                    // The description keeps the secondary color whether or not the row is
                    // selected.
                    Text(
                        mode.desc,
                        color = AppTheme.colors.textSecondary,
                        fontSize = 10.sp
                    )
                }
            }
        }
    }
}
