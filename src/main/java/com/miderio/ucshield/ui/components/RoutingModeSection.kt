/*
 * Draws the routing-mode picker as a bordered card with a heading and one row per RoutingMode
 * constant. The object is built with two State holders. Each row works out whether it is selected
 * by comparing its mode with currentRoutingMode.value while composing, so a change to that State
 * recomposes the card and moves the tint, radio dot and gold bold title together. Taps on a row or
 * on its radio button go to separate action objects built from the mode and the tunnelStatus
 * holder; the shown code never writes the routing mode itself.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.tunnel.RoutingMode
import com.miderio.ucshield.tunnel.TunnelStatus
import com.miderio.ucshield.ui.theme.AppTheme

// Settings sheet list item: card with one selectable row per routing mode.
internal class RoutingModeSection(private val tunnelStatus: State<TunnelStatus>, private val currentRoutingMode: State<RoutingMode>) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Clip comes before background, so the half-transparent fill follows the 14dp corners. The
        // border uses the same shape, and padding comes last so the content sits 14dp inside the
        // border.
        Column(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(AppTheme.colors.background.copy(alpha = 0.5f)).border(1.dp, AppTheme.colors.accentPurple.copy(alpha = 0.3f), RoundedCornerShape(14.dp)).padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "🛣️ РЕЖИМ МАРШРУТИЗАЦИИ ТРАФИКА",
                color = (if (AppTheme.colors.isDark) AppTheme.colors.lightGold else AppTheme.colors.primary),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.5.sp
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Rows appear in the order the enum constants are declared.
            for (mode in RoutingMode.values()) {
                var isSelected = currentRoutingMode.value == mode
                // The remember keys are the mode and the State object itself, not its value. The
                // action therefore survives changes in tunnel status and is rebuilt only when a
                // different holder instance is passed in.
                val onRowClick = remember(mode, tunnelStatus) { RoutingModeClickAction(mode, tunnelStatus) }
                // Clip comes before clickable, so the press ripple stays inside the 10dp rounded
                // corners. The whole row is a tap target, and the selected row gets a 20% purple
                // tint drawn behind its padding.
                Row(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).clickable(onClick = onRowClick).background((if (isSelected) AppTheme.colors.accentPurple.copy(alpha = 0.2f) else Color.Transparent)).padding(horizontal = 8.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The radio button gets its own remembered action with the same keys. A tap on
                    // the button therefore runs RoutingModeRadioAction instead of the row's
                    // RoutingModeClickAction.
                    val onRadioClick = remember(mode, tunnelStatus) { RoutingModeRadioAction(mode, tunnelStatus) }
                    RadioButton(
                        selected = isSelected,
                        onClick = onRadioClick,
                        colors = RadioButtonDefaults.colors(
                            selectedColor = AppTheme.colors.accentGold,
                            unselectedColor = AppTheme.colors.textSecondary
                        )
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The selected mode's title shows in gold and bold; other titles use the
                        // primary text colour at medium weight.
                        Text(
                            text = mode.title,
                            color = (if (isSelected) AppTheme.colors.accentGold else AppTheme.colors.textPrimary),
                            fontSize = 13.sp,
                            fontWeight = (if (isSelected) FontWeight.Bold else FontWeight.Medium)
                        )
                        Text(
                            text = mode.desc,
                            color = AppTheme.colors.textSecondary,
                            fontSize = 10.sp
                        )
                    }
                }
            }
        }
    }
}
