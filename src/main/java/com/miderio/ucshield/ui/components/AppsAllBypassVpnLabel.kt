/*
 * Holds a RowScope composable lambda that draws a semibold 11sp "All bypass VPN" label, so it fits
 * only where RowScope content is expected.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object AppsAllBypassVpnLabel {
  public val allBypassVpnLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "⚡ Все мимо VPN",
      fontSize = 11.sp,
      fontWeight = FontWeight.SemiBold,
    )
  }
}
