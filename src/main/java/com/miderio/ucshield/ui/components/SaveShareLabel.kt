/*
 * Holds a composable lambda that draws a 12sp label for saving or sharing the config, in the
 * theme's primary text colour.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.ui.theme.AppTheme

internal object SaveShareLabel {
  public val saveShareLabel: @Composable () -> Unit = {
    Text(
      text = "💾 Сохранить / Поделиться конфигом",
      color = AppTheme.colors.textPrimary,
      fontSize = 12.sp,
    )
  }
}
