/*
 * Holds a parameterless composable lambda that draws the hint "Search app..." at 13sp in the
 * theme's secondary text colour, sized for a placeholder slot.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.ui.theme.AppTheme

internal object AppSearchPlaceholder {
  public val appSearchPlaceholder: @Composable () -> Unit = {
    Text(
      text = "🔍 Поиск приложения...",
      fontSize = 13.sp,
      color = AppTheme.colors.textSecondary,
    )
  }
}
