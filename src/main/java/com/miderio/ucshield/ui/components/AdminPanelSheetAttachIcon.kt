package com.miderio.ucshield.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Paperclip glyph at 18 sp, matching the size of AdminPanelSheetRefreshIcon.
 */
internal val AdminPanelSheetAttachIcon: @Composable () -> Unit = {
    Text("📎", fontSize = 18.sp)
}
