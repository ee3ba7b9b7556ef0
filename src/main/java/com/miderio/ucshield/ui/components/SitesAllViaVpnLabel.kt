/*
 * Same text and size as the apps "All via VPN" label, but bold rather than semibold, as RowScope
 * content for the sites screen.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object SitesAllViaVpnLabel {
  public val allViaVpnBoldLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "🌐 Все через VPN",
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold,
    )
  }
}
