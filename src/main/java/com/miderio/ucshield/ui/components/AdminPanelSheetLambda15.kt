package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Smaller 14 sp copy of the AdminPanelSheetLambda12 glyph.
 */
internal val AdminPanelSheetLambda15: @Composable () -> Unit = {
    Text("🔄", fontSize = 14.sp)
}
