/*
 * Holds a composable lambda that draws a 12sp label for replacing the list from a file, in the
 * theme's primary text colour.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.ui.theme.AppTheme

internal object ReplaceFromFileLabel {
  public val replaceFromFileLabel: @Composable () -> Unit = {
    Text(
      text = "🔄 Заменить список из файла",
      color = AppTheme.colors.textPrimary,
      fontSize = 12.sp,
    )
  }
}
