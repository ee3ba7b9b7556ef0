/*
 * Holds a composable lambda that draws the Material search icon tinted accentGold at its default
 * size. A null contentDescription makes accessibility services treat it as decorative.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.miderio.ucshield.ui.theme.AppTheme

internal object TunnelSearchIcon {
  public val searchIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Search, contentDescription = null, tint =
        AppTheme.colors.accentGold)
  }
}
