/*
 * Holds a composable lambda that draws a 12sp label for clearing the user's custom list, tinted
 * errorRed instead of a theme colour.
 */
package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import com.miderio.ucshield.ui.theme.errorRed

internal object ClearCustomListLabel {
  public val clearCustomListLabel: @Composable () -> Unit = {
    Text(
      text = "\uD83D\uDDD1\uFE0F Очистить пользовательский список",
      color = errorRed,
      fontSize = 12.sp,
    )
  }
}
