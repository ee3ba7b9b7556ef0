package com.miderio.ucshield.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * Red cross glyph. The RowScope receiver lets it fill a Row-based content slot.
 */
internal val AdminPanelSheetLambda11: @Composable RowScope.() -> Unit = {
    Text("✕", color = Color(0xFFEF4444), fontSize = 14.sp)
}
