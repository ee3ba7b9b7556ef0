package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsTunnelConfigSheetKt17 {
  /**
   * The colour is fixed rather than taken from AppTheme, so this label keeps one tint in every
   * theme.
   */
  public val clearCustomListLabel: @Composable () -> Unit = {
    Text(
      text = "\uD83D\uDDD1\uFE0F Очистить пользовательский список",
      color = Color(color = 4293870660),
      fontSize = 12.sp,
    )
  }
}
