/*
 * Holds a composable lambda that draws the Material close icon at a fixed 20dp in secondary text
 * colour. It is labelled "Закрыть" ("Close") so accessibility services announce it, unlike the
 * null-described search icon.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.miderio.ucshield.ui.theme.AppTheme

internal object SearchClearIcon {
  public val closeIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = "Закрыть", tint =
        AppTheme.colors.textSecondary, modifier = Modifier.size(20.dp))
  }
}
