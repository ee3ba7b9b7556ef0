package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Smaller 14 sp copy of the AdminPanelSheetRefreshIcon glyph.
 */
internal val AdminPanelSheetSmallRefreshIcon: @Composable () -> Unit = {
    Text("🔄", fontSize = 14.sp)
}
