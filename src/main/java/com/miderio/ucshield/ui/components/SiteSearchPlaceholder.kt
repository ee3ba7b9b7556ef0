/*
 * Holds a composable lambda that draws the hint "Search site or domain..." at 13sp in the theme's
 * secondary text colour.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.ui.theme.AppTheme

internal object SiteSearchPlaceholder {
  public val siteSearchPlaceholder: @Composable () -> Unit = {
    Text(
      text = "🔍 Поиск сайта или домена...",
      fontSize = 13.sp,
      color = AppTheme.colors.textSecondary,
    )
  }
}
