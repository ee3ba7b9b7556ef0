package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Same glyph as AdminPanelSheetSmallRefreshIcon, but at 18 sp instead of 14.
 */
internal val AdminPanelSheetRefreshIcon: @Composable () -> Unit = {
    Text("🔄", fontSize = 18.sp)
}
